/* Stand-in for the tool's UI library: a column of durations. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.model.fields;

/**
 * A field whose Number values, in milliseconds, are shown as a duration like "1 min 5 s". Other
 * values are shown as they are.
 */
public class TimeSpanField extends Field {
	private static final long[] UNIT_MILLIS = {24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L, 1L};
	private static final String[] UNIT_NAMES = {"d", "h", "min", "s", "ms"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public TimeSpanField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		if (!(object instanceof Number)) {
			return defaultFormat(object);
		}
		long millis = ((Number) object).longValue();
		if (millis == 0) {
			return "0 s"; //$NON-NLS-1$
		}
		StringBuilder builder = new StringBuilder(millis < 0 ? "-" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		long rest = Math.abs(millis);
		for (int i = 0; i < UNIT_MILLIS.length; i++) {
			long count = rest / UNIT_MILLIS[i];
			rest %= UNIT_MILLIS[i];
			if (count > 0) {
				builder.append(builder.length() > 1 ? " " : "").append(count).append(' ').append(UNIT_NAMES[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return builder.toString();
	}
}
