/* Stand-in for the tool's RJMX library: the settings of one event type. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

import java.util.Arrays;

/**
 * An event type with values for its configurable options.
 */
public final class EventTypeSetting {
	private final EventTypeMetadata m_metaData;
	private final Option[] m_configurableOptions;

	/**
	 * @param metaData the event type
	 * @param configurableOptions the options and their values
	 */
	public EventTypeSetting(EventTypeMetadata metaData, Option[] configurableOptions) {
		m_metaData = metaData;
		m_configurableOptions = configurableOptions;
	}

	/**
	 * @return the event type
	 */
	public EventTypeMetadata getMetaData() {
		return m_metaData;
	}

	/**
	 * @return the options and their values
	 */
	public Option[] getConfigurableOptions() {
		return m_configurableOptions;
	}

	@Override
	public String toString() {
		return m_metaData + Arrays.toString(m_configurableOptions);
	}
}
