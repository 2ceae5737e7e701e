/* Stand-in for the tool's RJMX library: describes an event type of the flight recorder. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

/**
 * An event type: its path (e.g. "jdk/ThreadSleep") and flags telling which options it has
 * ("isTimed", "isStackTraceAvailable", "isRequestable", with Boolean values).
 */
public final class EventTypeMetadata {
	private final String m_path;
	private final Option[] m_options;

	/**
	 * @param path the event type's path, parts separated by '/'
	 * @param options the event type's flags
	 */
	public EventTypeMetadata(String path, Option[] options) {
		m_path = path;
		m_options = options;
	}

	/**
	 * @return the event type's path, parts separated by '/'
	 */
	public String getPath() {
		return m_path;
	}

	/**
	 * @return the event type's flags
	 */
	public Option[] getOptions() {
		return m_options;
	}

	@Override
	public String toString() {
		return m_path;
	}
}
