/* Stand-in for the tool's RJMX library: an option of an event type with its value. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

/**
 * An option and its value.
 */
public final class Option {
	private final OptionMetaData m_metaData;
	private final Object m_value;

	/**
	 * @param metaData what the option is
	 * @param value the option's value
	 */
	public Option(OptionMetaData metaData, Object value) {
		m_metaData = metaData;
		m_value = value;
	}

	/**
	 * @return what the option is
	 */
	public OptionMetaData getMetaData() {
		return m_metaData;
	}

	/**
	 * @return the option's value
	 */
	public Object getValue() {
		return m_value;
	}

	@Override
	public String toString() {
		return m_metaData + "=" + m_value; //$NON-NLS-1$
	}
}
