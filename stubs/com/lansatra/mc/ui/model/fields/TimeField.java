/* Stand-in for the tool's UI library: a column of points in time. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.model.fields;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;

/**
 * A field whose values, a Long of milliseconds since the epoch or a Date, are shown as a local
 * date and time.
 */
public class TimeField extends Field {
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

	public TimeField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		if (object instanceof Long) {
			return format(((Long) object).longValue());
		} else if (object instanceof Date) {
			return format(((Date) object).getTime());
		}
		return defaultFormat(object);
	}

	private static String format(long epochMillis) {
		return FORMATTER.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
	}
}
