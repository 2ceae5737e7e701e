/* Stand-in for the tool's RJMX library: a named set of event settings kept by the JVM. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

/**
 * A template of the JVM: a name, a description and event type settings.
 */
public final class EventTemplate {
	private final String m_name;
	private final String m_description;
	private final EventTypeSetting[] m_settings;

	/**
	 * @param name the template's name
	 * @param description the template's description
	 * @param settings the template's settings
	 */
	public EventTemplate(String name, String description, EventTypeSetting[] settings) {
		m_name = name;
		m_description = description;
		m_settings = settings;
	}

	/**
	 * @return the template's name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the template's description
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * @return the template's settings
	 */
	public EventTypeSetting[] getSettings() {
		return m_settings;
	}
}
