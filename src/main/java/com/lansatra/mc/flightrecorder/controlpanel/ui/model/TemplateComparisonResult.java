package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.Option;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the result of comparing EventTypeSettings to a RecordingTemplate.
 */
public class TemplateComparisonResult {
	/**
	 * The RecordingTemplate being compared to. 
	 */
	private final RecordingTemplate m_template;
	
	/**
	 * The number of properties in the EventTypeSettings already present in the
	 * RecordingTemplate with the same value.
	 */
	private int m_equalPropertiesCount;
	
	/**
	 * The number of properties in the EventTypeSettings already present in the
	 * RecordingTemplate with a different value.
	 */
	private int m_differentPropertiesCount;
	
	/**
	 * The number of properties in the RecordingTemplate lacking from the
	 * EventTypeSettings.
	 */
	private int m_lackingPropertiesCount;
	
	/**
	 * The number of properties in the EventTypeSettings that are not present in the RecordingTemplate.
	 */
	private int m_addedPropertiesCount;
	
	/**
	 * The subset of the EventTypeSettings that needs to be updated to make the
	 * RecordingTemplate match the settings exactly. This includes those with the same
	 * path but different values and any EventTypes added to the RecordingTemplate.
	 * Settings added for a path already in the map are merged with the existing entry.
	 */
	private Map<String, EventTypeSetting> m_settingsToUpdate;
	
	/**
	 * The subset of the EventTypeSettings that are lacking in the RecordingTemplate.
	 */
	private Map<String, EventTypeSetting> m_settingsToRemove;	

	/**
	 * Constructor.
	 * 
	 * @param template the RecordingTemplate to compare the EventTypeSettings to.
	 */
	public TemplateComparisonResult(RecordingTemplate template) {
		// The template is not checked for null here; toString calls getName on it, so a null
		// template makes toString throw.
		m_template = template;
		// Both maps are keyed by event path, so each holds at most one setting per path. Further
		// settings for that path are merged into it rather than added beside it.
		m_settingsToUpdate = new HashMap<String, EventTypeSetting>();
		m_settingsToRemove = new HashMap<String, EventTypeSetting>();
	}

	/**
	 * Returns the RecordingTemplate being compared to.
	 * 
	 * @return the RecordingTemplate being compared to.
	 */
	public RecordingTemplate getTemplate() {
		return m_template;
	}
	
	/**
	 * Returns the subset of the EventTypeSettings that needs to be updated in order
	 * for the RecordingTemplate to match the settings exactly. These include EventTypeSettings
	 * already present in the RecordingTemplate, but which has some different values, and
	 * settings for EventType's added to the RecordingTemplate.
	 * 
	 * @return the EventTypeSettings that need to be updated in the RecordingTemplate.
	 */
	public EventTypeSetting[] getUpdatedSettings() {
		return getSettings(m_settingsToUpdate);
	}

	/**
	 * Returns a subset of the EventTypeSettings that are lacking in the RecordingTemplate.
	 * 
	 * @return a subset of the EventTypeSettings that are lacking in the RecordingTemplate.
	 */
	public EventTypeSetting[] getRemovedSettings() {
		return getSettings(m_settingsToRemove);
	}

	/**
	 * Returns an array of EventTypeSettings from a map, where the key is the event type path
	 * and the value is the EventTypeSetting for that path.
	 * 
	 * @param settings the map to turn into an array.
	 * @return an array of EventTypeSettings from a map.
	 */
	private EventTypeSetting[] getSettings(Map<String, EventTypeSetting> settings) {
		// Built from a HashMap, so the order of the array is unspecified. Each call returns a new
		// array.
		return settings.values().toArray(new EventTypeSetting[settings.size()]);
	}

	/**
	 * Returns the number of properties in this and the compared RecordingTemplate's with the
	 * same EventType and option key and value.
	 * 
	 * @return the number of properties in this and the compared RecordingTemplate's with the
	 * same EventType and option key and value.
	 */
	public int getEqualPropertiesCount() {
		return m_equalPropertiesCount;
	}

	/**
	 * Returns the number of properties in this and the compared RecordingTemplate's with the
	 * same EventType and option key, but with different values.
	 * 
	 * @return the number of properties in this and the compared RecordingTemplate's with the
	 * same EventType and option key, but with different values.
	 */
	public int getDifferentPropertiesCount() {
		return m_differentPropertiesCount;
	}

	/**
	 * Checks if the RecordingTemplate matches the collection of EventTypeSettings exactly.
	 * 
	 * @return <code>true</code> if the RecordingTemplate matches the collection of 
	 * EventTypeSettings exactly, <code>false</code> otherwise.
	 */
	public boolean isCompleteMatch() {
		// The equal count plays no part, so a template compared against identical settings
		// matches, and so does an empty template compared against empty settings.
		if (m_differentPropertiesCount == 0 && m_lackingPropertiesCount == 0
				&& m_addedPropertiesCount == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Compares this result to another result and checks if this result has
	 * more properties in the compared RecordingTemplate's that equal this
	 * result's properties than that result's properties.
	 * 
	 * @param that the result to compare to.
	 * @return <code>true</code> if this result has more properties in the
	 * compared RecordingTemplate's that equal this result's properties than
	 * the compared result's properties, <code>false</code> otherwise.
	 */
	public boolean isMoreEqual(TemplateComparisonResult that) {
		// Results are ranked by more equal options, then fewer different, then fewer lacking, then
		// fewer added. The test is strict: two results equal on all four counts give false both
		// ways, so fittest keeps the earlier one.
		if (m_equalPropertiesCount > that.m_equalPropertiesCount
				|| (m_equalPropertiesCount == that.m_equalPropertiesCount && isLessDifferent(that))) {
			return true;
		}
		return false;
	}

	/**
	 * Compares this result to another one, and checks if this result contains
	 * fewer properties in the compared RecordingTemplate's with the same path
	 * as a EventTypeSetting used to create this result, but with different values,
	 * than that result.
	 * 
	 * @param that the result to compare to.
	 * @return <code>true</code> if this result contains fewer properties in the
	 * compared RecordingTemplate's with the same path as a EventTypeSetting used
	 * to create this result, but with different values, than that result,
	 * <code>false</code> otherwise.
	 */
	private boolean isLessDifferent(TemplateComparisonResult that) {
		if (m_differentPropertiesCount < that.m_differentPropertiesCount
				|| (m_differentPropertiesCount == that.m_differentPropertiesCount && isLessAltered(that))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this result has fewer lacking properties than another result, or,
	 * given the same number of lacking properties, fewer added properties.
	 * 
	 * @param that the result to compare to.
	 * @return <code>true</code> if this result has fewer lacking properties, or
	 * the same number of lacking properties and fewer added properties, than that
	 * result, <code>false</code> otherwise.
	 */
	private boolean isLessAltered(TemplateComparisonResult that) {
		if (m_lackingPropertiesCount < that.m_lackingPropertiesCount
				|| (m_lackingPropertiesCount == that.m_lackingPropertiesCount && m_addedPropertiesCount < that.m_addedPropertiesCount)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds equal properties from the compared RecordingTemplate's that equal those of this result.
	 * 
	 * @param equalPropertiesCount the number of equal properties identified.
	 */
	public void addEqualPropertiesCount(int equalPropertiesCount) {
		m_equalPropertiesCount += equalPropertiesCount;
	}

	/**
	 * Adds an EventTypeSetting, where some but not all matches the corresponding Option's in an EventTypeSetting
	 * contained in the template, to the collection of settings that should be added in the template.
	 * 
	 * @param event the EventTypeSetting to add.
	 */
	public void addDifferingProperties(EventTypeSetting event) {
		// Counts options, not settings. A setting with three configurable options adds 3.
		m_differentPropertiesCount += event.getConfigurableOptions().length;
		addUpdateSettings(event);
	}

	/**
	 * Adds an EventTypeSetting, with Options not present in the template, to the collection of settings that should be added in the template.
	 * 
	 * @param event the EventTypeSetting to add.
	 */	
	public void addAddedProperties(EventTypeSetting event) {
		m_addedPropertiesCount += event.getConfigurableOptions().length;
		addUpdateSettings(event);
	}

	/**
	 * Adds an EventTypeSetting, with Options present in the template, but not in itself,
	 * to the collection of settings that should be removed from the template.
	 * 
	 * @param event the EventTypeSetting to add.
	 */
	public void addLackingProperties(EventTypeSetting event) {
		// Every configurable option of the lacking template setting counts, since the recording
		// has no setting for that path at all.
		m_lackingPropertiesCount += event.getConfigurableOptions().length;
		addLackingSettings(event);
	}

	/**
	 * Adds an EventTypeSetting to the collection of settings that should updated to the template.
	 * 
	 * @param event the EventTypeSetting to add to the collection of settings that should updated to the template.
	 */
	private void addUpdateSettings(EventTypeSetting event) {
		addSettings(event, m_settingsToUpdate);
	}

	/**
	 * Adds an EventTypeSetting to the collection of settings that should be removed
	 * from the template.
	 * 
	 * @param event the EventTypeSetting to add to the collection of settings that should be
	 * removed from the template.
	 */
	private void addLackingSettings(EventTypeSetting event) {
		addSettings(event, m_settingsToRemove);
	}

	/**
	 * Adds an EventTypeSetting to the given collection of EventTypeSetting's, merging its
	 * Options with those of any setting already present for the same path.
	 * 
	 * @param event the EventTypeSetting to add to the collection.
	 * @param settings the EventTypeSetting's collection to add to.
	 */
	private void addSettings(EventTypeSetting event, Map<String, EventTypeSetting> settings) {
		String eventPath = getEventPath(event);
		EventTypeSetting existing = settings.get(eventPath);
		if (existing != null) {
			// A second setting for a path already present is merged option by option. An option
			// from the new setting replaces the stored one with the same key, and other stored
			// options are kept. For example, stored {a, b} plus new {b', c} gives {a, b', c}. The
			// merged setting takes its meta data from the new setting.
			event = new EventTypeSetting(event.getMetaData(), 
					updateOptions(existing.getConfigurableOptions(), event.getConfigurableOptions()));
		}
		// Without the merge above, this put would drop the options stored earlier for the same
		// path. compareEvent can add both differing and added options for one path.
		settings.put(eventPath, event);
	}

	/**
	 * Merges two arrays of Options by key, where an updated Option replaces an
	 * existing Option with the same key.
	 * 
	 * @param existingOptions the existing Options.
	 * @param updatedOptions the Options to add.
	 * @return the merged Options.
	 */
	private Option[] updateOptions(Option[] existingOptions, Option[] updatedOptions) {
		Map<String, Option> options = new HashMap<String, Option>();
		for (Option o : existingOptions) {
			options.put(getOptionKey(o), o);
		}
		for (Option o : updatedOptions) {
			options.put(getOptionKey(o), o);
		}
		// Later entries win on a duplicate key, so updatedOptions overrides existingOptions. The
		// resulting order is unspecified.
		return options.values().toArray(new Option[options.size()]);
	}

	/**
	 * Returns an event's path, as defined in the event's meta data.
	 * 
	 * @param event the event to get the path from.
	 * @return an event's path, as defined in the event's meta data.
	 */
	private String getEventPath(EventTypeSetting event) {
		return event.getMetaData().getPath();
	}

	/**
	 * Returns an Option key based on its meta data.
	 * 
	 * @param option the Option to extract the key of.
	 * @return an Option key based on its meta data.
	 */
	private String getOptionKey(Option option) {
		return option.getMetaData().getKey();
	}

	/**
	 * Returns a description of this object.
	 * 
	 * @return a description of this object.
	 */
	@Override
	public String toString() {
		// The output holds the template name followed by the equal, different, lacking and added
		// counts, in that order.
		return new StringBuilder().append(getClass().getName()).append('[').append(m_template.getName()).append(',')
				.append(m_equalPropertiesCount).append(',').append(m_differentPropertiesCount).append(',')
				.append(m_lackingPropertiesCount).append(',').append(m_addedPropertiesCount).append(']').toString();
	}

}
