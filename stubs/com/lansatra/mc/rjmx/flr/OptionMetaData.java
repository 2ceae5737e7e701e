/* Stand-in for the tool's RJMX library: describes an option of an event type, here only its key. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

/**
 * The description of an option, e.g. the key "enabled".
 */
public final class OptionMetaData {
	private final String m_key;

	/**
	 * @param key the option's key
	 */
	public OptionMetaData(String key) {
		m_key = key;
	}

	/**
	 * @return the option's key
	 */
	public String getKey() {
		return m_key;
	}

	@Override
	public String toString() {
		return m_key;
	}
}
