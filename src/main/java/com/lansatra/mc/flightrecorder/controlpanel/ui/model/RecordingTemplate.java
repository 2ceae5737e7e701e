package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.common.persistence.ISettingFetcher;
import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.common.persistence.Setting;
import com.lansatra.mc.common.persistence.Type;
import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.Option;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A named set of recording options, kept in a Setting so that the persistence framework can
 * save it with the template repository.
 */
public final class RecordingTemplate {
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String MODIFIABLE = "modifiable"; //$NON-NLS-1$
	private static final String ACTIVE = "active"; //$NON-NLS-1$
	private static final String OPTIONS = "options"; //$NON-NLS-1$

	static {
		// Runs on class load, so the fetcher is registered before any template exists. The
		// persistence toolkit uses it to reach the Setting that holds the template's state when
		// writing it.
		PersistenceToolkit.registerFetcher(RecordingTemplate.class, new ISettingFetcher<RecordingTemplate>() {
			@Override
			public Setting getSetting(RecordingTemplate template) {
				return template.m_setting;
			}
		});
	}

	/**
	 * All state lives in this Setting and there are no other fields. Anything not stored in it is
	 * neither saved nor copied.
	 */
	private final Setting m_setting = new Setting("template"); //$NON-NLS-1$

	/**
	 * Creates a new template with an empty name and description and no options.
	 */
	public RecordingTemplate() {
		// Both are set so that a new template holds empty strings for them from the start.
		setName(""); //$NON-NLS-1$
		setDescription(""); //$NON-NLS-1$
	}

	public String getName() {
		return (String) m_setting.getChildObject(NAME, String.class);
	}

	public void setName(String name) {
		m_setting.setChildObject(NAME, name);
	}

	public String getDescription() {
		return (String) m_setting.getChildObject(DESCRIPTION, String.class);
	}

	public void setDescription(String description) {
		m_setting.setChildObject(DESCRIPTION, description);
	}

	public boolean isModifiable() {
		// A missing or null value reads as false.
		return Boolean.TRUE.equals(m_setting.getChildObject(MODIFIABLE, Boolean.class));
	}

	public void setModifiable(boolean modifiable) {
		m_setting.setChildObject(MODIFIABLE, Boolean.valueOf(modifiable));
	}

	public boolean isActive() {
		// A missing or null value reads as false, so a new template or a clone is inactive.
		return Boolean.TRUE.equals(m_setting.getChildObject(ACTIVE, Boolean.class));
	}

	public void setActive(boolean active) {
		m_setting.setChildObject(ACTIVE, Boolean.valueOf(active));
	}

	/**
	 * @return the live list of options held by this template.
	 */
	@SuppressWarnings("unchecked")
	public List<RecordingOption> getOptions() {
		return (List<RecordingOption>) m_setting.getChildObject(OPTIONS,
				new Type(List.class, new Type[] {new Type(RecordingOption.class)}));
	}

	/**
	 * Sets an option, replacing an option with the same key path.
	 *
	 * @param option the option to set.
	 */
	public void setOption(RecordingOption option) {
		List<RecordingOption> options = getOptions();
		// indexOf compares with RecordingOption.equals, and that decides which option is replaced.
		// Setting the same option twice keeps a single entry.
		int index = options.indexOf(option);
		if (index >= 0) {
			options.set(index, option);
		} else {
			options.add(option);
		}
	}

	/**
	 * Removes the option with the same key path as the given one.
	 *
	 * @param option the option to remove.
	 */
	public void removeOption(RecordingOption option) {
		getOptions().remove(option);
	}

	/**
	 * @param fullKeyPath the key path of the option, for example "jdk.ThreadSleep.enabled".
	 * @return the option with that key path, or <code>null</code> if there is none.
	 */
	public RecordingOption findOption(String fullKeyPath) {
		for (RecordingOption option : getOptions()) {
			// Plain string comparison of key paths. The first matching option in list order wins.
			if (option.getFullKeyPath().equals(fullKeyPath)) {
				return option;
			}
		}
		return null;
	}

	/**
	 * @return the options as properties, keyed by their key paths.
	 */
	public Properties getProperties() {
		Properties properties = new Properties();
		for (RecordingOption option : getOptions()) {
			// When two options share a key path, the later one in the list wins.
			properties.put(option.getFullKeyPath(), option.getValue());
		}
		return properties;
	}

	/**
	 * @return an inactive copy with the same name, description, modifiability and copies of the
	 *         options, so that changing it does not change this template.
	 */
	public RecordingTemplate createClone() {
		RecordingTemplate clone = new RecordingTemplate();
		clone.setName(getName());
		clone.setDescription(getDescription());
		// The active flag is not copied, so the clone is inactive.
		clone.setModifiable(isModifiable());
		for (RecordingOption option : getOptions()) {
			RecordingOption copy = new RecordingOption();
			// A new option with the same key path and value, so changing the copy leaves the
			// original option unchanged.
			copy.setFullKeyPath(option.getFullKeyPath());
			copy.setValue(option.getValue());
			clone.getOptions().add(copy);
		}
		return clone;
	}

	/**
	 * Turns the options into event settings, one per event. Options that the service does not know
	 * are left out.
	 *
	 * @param service the flight recorder service to use the settings with.
	 * @return the event settings.
	 */
	public EventTypeSetting[] toRecordingSettings(IFlightRecorderService service) {
		JvmEventProperties serverProperties = new JvmEventProperties(service);
		// A LinkedHashMap keeps events in the order of their first option, so the result follows
		// the template's option order. Grouping relies on EventTypeMetadata equals and hashCode.
		Map<EventTypeMetadata, List<Option>> events = new LinkedHashMap<EventTypeMetadata, List<Option>>();
		for (RecordingOption option : getOptions()) {
			Option serverOption = serverProperties.getProperty(option.getFullKeyPath());
			// Options the service does not know are skipped. A template with no known options
			// gives an empty array.
			if (serverOption != null) {
				EventTypeMetadata event = serverProperties.getEventMetaData(option.getFullKeyPath());
				if (!events.containsKey(event)) {
					events.put(event, new ArrayList<Option>());
				}
				// The metadata comes from the service, the value from the template.
				events.get(event).add(new Option(serverOption.getMetaData(), option.getValue()));
			}
		}
		List<EventTypeSetting> settings = new ArrayList<EventTypeSetting>();
		for (Map.Entry<EventTypeMetadata, List<Option>> entry : events.entrySet()) {
			settings.add(new EventTypeSetting(entry.getKey(), entry.getValue().toArray(new Option[entry.getValue().size()])));
		}
		return settings.toArray(new EventTypeSetting[settings.size()]);
	}

	@Override
	public String toString() {
		return getName();
	}
}
