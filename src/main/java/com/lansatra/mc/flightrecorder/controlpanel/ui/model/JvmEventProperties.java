/*
 * Builds, from a flight recorder service's current event type settings, a flat lookup from dotted
 * property paths to the configurable options and to the event metadata each came from. The
 * constructor walks each event setting once and keeps an option if its key is "enabled", or if the
 * event's metadata carries the capability flag mapped to that key with a value of true.
 * toProperties renders the kept options as strings, while getProperty and getEventMetaData look
 * single paths up. If reading the settings throws, the stack trace is printed and the maps keep
 * whatever was added before the failure.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.Option;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A class that encapsulates the properties with event specific meta data. It maps property paths
 * to the property options and event meta data used by the RJMX layer.
 */
public class JvmEventProperties {

	public static final String ENABLED_PROPERTY = "enabled";
	public static final String REQUEST_PERIOD_PROPERTY = "requestPeriod";
	public static final String STACKTRACE_PROPERTY = "stacktrace";
	public static final String THRESHOLD_PROPERTY = "threshold";
	/**
	 * Maps an option key to the metadata option key whose true value allows that option; any other
	 * key, apart from enabled, is dropped.
	 */
	private static final Map<String, String> DEFINED_PROPERTIES = new HashMap<String, String>();

	static {
		DEFINED_PROPERTIES.put(REQUEST_PERIOD_PROPERTY, "isRequestable");
		DEFINED_PROPERTIES.put(STACKTRACE_PROPERTY, "isStackTraceAvailable");
		DEFINED_PROPERTIES.put(THRESHOLD_PROPERTY, "isTimed");

	}

	private final Map<String, EventTypeMetadata> m_propertyMetadata = new HashMap<String, EventTypeMetadata>();
	private final Map<String, Option> m_properties = new HashMap<String, Option>();

	public JvmEventProperties(IFlightRecorderService service) {
		initProperties(service);
	}

	private void initProperties(IFlightRecorderService service) {
		try {
			for (EventTypeSetting event : service.getCurrentEventTypeSettings()) {
				addProperties(event.getMetaData(), event.getConfigurableOptions());
			}
		} catch (FlightRecorderException e) {
			e.printStackTrace();
		}
	}

	private void addProperties(EventTypeMetadata eventMetadata, Option[] configurableProperties) {
		String path = createEventPath(eventMetadata);
		for (Option property : configurableProperties) {
			String key = property.getMetaData().getKey();
			// enabled has no entry in DEFINED_PROPERTIES, so without this branch the null check in
			// metadataSupports would drop it.
			if (key.equals(ENABLED_PROPERTY)) {
				addProperty(path, eventMetadata, property);
			} else if (metadataSupports(eventMetadata, DEFINED_PROPERTIES.get(key))) {
				addProperty(path, eventMetadata, property);
			}
		}
	}

	private String createEventPath(EventTypeMetadata eventMetadata) {
		// Example: event path "a/b/C" becomes "a.b.C", and with key threshold createPropertyPath
		// yields "a.b.C.threshold".
		return eventMetadata.getPath().replace('/', '.');
	}

	private boolean metadataSupports(EventTypeMetadata eventMetadata, String propertyMetaDataKey) {
		if (propertyMetaDataKey == null) {
			return false;
		}
		Option propertyMetaData = findPropertyMetaData(eventMetadata, propertyMetaDataKey);
		if (propertyMetaData != null) {
			// Only a value equal to Boolean.TRUE counts, so a string "true" would not enable the
			// option.
			return propertyMetaData.getValue().equals(Boolean.TRUE);
		} else {
			return false;
		}
	}

	private Option findPropertyMetaData(EventTypeMetadata eventMetadata, String propertyMetaDataKey) {
		for (Option propertyMetaData : eventMetadata.getOptions()) {
			// The first metadata option with the key wins.
			if (propertyMetaData.getMetaData().getKey().equals(propertyMetaDataKey)) {
				return propertyMetaData;
			}
		}
		return null;
	}

	private void addProperty(String eventPath, EventTypeMetadata eventMetadata, Option property) {
		String propertyPath = createPropertyPath(eventPath, property.getMetaData().getKey());
		// Both maps are written under the same path, so they always hold the same keys.
		m_propertyMetadata.put(propertyPath, eventMetadata);
		m_properties.put(propertyPath, property);
	}

	private String createPropertyPath(String eventPath, String propertyKey) {
		return new StringBuilder(eventPath).append('.').append(propertyKey).toString();
	}


	public Properties toProperties() {
		Properties properties = new Properties();
		for (Map.Entry<String, Option> entry : m_properties.entrySet()) {
			properties.put(entry.getKey(), entry.getValue().getValue().toString());
		}
		return properties;
	}

	public Option getProperty(String property) {
		// Returns null for a path that was never added.
		return m_properties.get(property);
	}

	public EventTypeMetadata getEventMetaData(String property) {
		return m_propertyMetadata.get(property);
	}

}
