package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides methods to compare arrays of EventTypeSetting's to a RecordingTemplate
 *
 */
public final class TemplateComparisonToolkit {
	/**
	 * Constructor.
	 */
	private TemplateComparisonToolkit() {
	}

	/**
	 * Compares a collection of EventTypeSetting's for a Recording with the EventTypeSetting's
	 * for a given template, and returns the result of the comparison as a TemplateComparisonResult.
	 * 
	 * @param settings the collection of EventTypeSetting's to compare.
	 * @param template the RecordingTemplate that should be examined to see how the EventTypeSetting's matches.
	 * @param flightRecorderService an IFlightRecorderService, used to turn the template into EventTypeSetting's.
	 * @return the result of the comparison as a TemplateComparisonResult.
	 */
	public static TemplateComparisonResult compareSettingsToTemplate(EventTypeSetting[] settings,
			RecordingTemplate template, IFlightRecorderService flightRecorderService) {
		TemplateComparisonResult result = new TemplateComparisonResult(template);
		EventTypeSetting[] templateSettings = template.toRecordingSettings(flightRecorderService);
		Map<String, EventTypeSetting> settingsMap = createSettingsMap(settings);

		for (EventTypeSetting templateEvent : templateSettings) {
			// Removing matched settings leaves only those with no template setting for their path,
			// which the loop below reports as added.
			EventTypeSetting event = settingsMap.remove(getEventPath(templateEvent));
			if (event != null) {
				compareEvent(event, templateEvent, result);
			} else {
				// The recording has no setting for this path, so all of the template setting's
				// options count as lacking.
				result.addLackingProperties(templateEvent);
			}
		}

		for (EventTypeSetting event : settingsMap.values()) {
			result.addAddedProperties(event);
		}
		return result;
	}

	/**
	 * Creates a map based on a collection of EventTypeSetting's, using each
	 * setting's path as key and itself as value.
	 * 
	 * @param settings the collection of EventTypeSetting's to create the map.
	 * @return a map based on a collection of EventTypeSetting's, using each
	 * setting's path as key and itself as value.
	 */
	private static Map<String, EventTypeSetting> createSettingsMap(EventTypeSetting[] settings) {
		HashMap<String, EventTypeSetting> settingsMap = new HashMap<String, EventTypeSetting>();
		for (EventTypeSetting event : settings) {
			// If two settings share a path, the later one replaces the earlier, and only that one
			// is compared.
			settingsMap.put(getEventPath(event), event);
		}
		return settingsMap;
	}

	/**
	 * Compares an EventTypeSetting with another, matching each Option in each EventTypeSetting
	 * given the same path, adds the result of the comparison to a TemplateComparisonResult.
	 * 
	 * @param event the EventTypeSetting to compare.
	 * @param templateEvent the EventTypeSetting to compare to.
	 * @param result the TemplateComparisonResult to which the result of the comparison
	 * should be added to.
	 */
	private static void compareEvent(EventTypeSetting event, EventTypeSetting templateEvent, TemplateComparisonResult result) {
		List<Option> optionsToUpdate = new ArrayList<Option>();
		// The copy is nulled out entry by entry during matching. Cloning leaves the event's own
		// array untouched, while the Option objects themselves are shared.
		Option[] options = event.getConfigurableOptions().clone();
		compareExistingEventOptions(templateEvent, result, optionsToUpdate, options);
		if (optionsToUpdate.size() > 0) {
			result.addDifferingProperties(new EventTypeSetting(event.getMetaData(),
					optionsToUpdate.toArray(new Option[optionsToUpdate.size()])));
			// The list is cleared so it can collect the added options next. Otherwise the
			// differing options would be reported a second time as added.
			optionsToUpdate.clear();
		}
		// This must run after the matching step, because only options whose key no template option
		// matched are still non-null here.
		addRemainingEventOptions(optionsToUpdate, options);
		if (optionsToUpdate.size() > 0) {
			result.addAddedProperties(new EventTypeSetting(event.getMetaData(), optionsToUpdate
					.toArray(new Option[optionsToUpdate.size()])));
		}
	}

	/**
	 * Adds every Option that has not been nulled out in the array to the
	 * collection of Option's to update.
	 * 
	 * @param optionsToUpdate the collection of Option's that needs to be
	 * updated in order to add the settings to the template. 
	 * @param options the collection of Option's that only contains the Option's
	 * that are lacking in the template.
	 */
	private static void addRemainingEventOptions(List<Option> optionsToUpdate, Option[] options) {
		for (Option option : options) {
			if (option != null) {
				optionsToUpdate.add(option);
			}
		}
	}

	/**
	 * Compares the Option's in an EventTypeSetting's with its corresponding Option's 
	 * in another EventTypeSetting and adds Option's with different values to the
	 * collection of Option's that are to be updated in an EventTypeSetting.
	 * 
	 * @param templateEvent the EventTypeSetting with the Option objects to compare to.
	 * @param result the TemplateComparisonResult
	 * @param optionsToUpdate the collection of Option's where Option's are to be added.
	 * @param options the collection of Option's for the EventTypeSetting. Every entry
	 * matching an Option of the template is set to null, so that only unique Option's
	 * remain in the array after this method is called.
	 */
	private static void compareExistingEventOptions(EventTypeSetting templateEvent, TemplateComparisonResult result,
			List<Option> optionsToUpdate, Option[] options) {
		// Each template option is checked against every remaining option. Because matched entries
		// are nulled, each of the event's options is matched at most once. Template options with
		// no counterpart in the event are not counted.
		for (Option templateOption : templateEvent.getConfigurableOptions()) {
			for (int i = 0; i < options.length; i++) {
				compareExistingEventOption(result, optionsToUpdate, options, templateOption, i);
			}
		}
	}

	/**
	 * Compares two Option's with each other. If their keys match, the one in the array
	 * of Option's is nulled; it is counted as equal if the values match, or added to the
	 * collection of Option objects to update otherwise.
	 * 
	 * @param result the TemplateComparisonResult to which the result of the comparison
	 * should be added to.
	 * @param optionsToUpdate the collection of Option's where Option's are to be added.
	 * @param options the collection of Option's for the EventTypeSetting.
	 * @param templateOption the Option to compare to each Option in options.
	 * @param optionPosition the position in 'options' to get the Option.
	 */
	private static void compareExistingEventOption(TemplateComparisonResult result, List<Option> optionsToUpdate,
			Option[] options, Option templateOption, int optionPosition) {
		Option option = options[optionPosition];
		if (option != null && getOptionKey(option).equals(getOptionKey(templateOption))) {
			if (option.getValue().equals(templateOption.getValue())) {
				result.addEqualPropertiesCount(1);
			} else {
				optionsToUpdate.add(option);
			}
			// Nulling marks the option as consumed, whether it was equal or different. This keeps
			// it out of the added options and stops a later template option with the same key from
			// matching it.
			options[optionPosition] = null;
		}
	}

	/**
	 * Returns the path of an EventTypeSetting, based on its meta data.
	 * 
	 * @param event the EventTypeSetting to extract the path of.
	 * @return the path of an EventTypeSetting, based on its meta data.
	 */
	private static String getEventPath(EventTypeSetting event) {
		return event.getMetaData().getPath();
	}

	/**
	 * Returns the key of an Option, based on its meta data.
	 * 
	 * @param option the Option to extract the key of.
	 * @return the key of an Option, based on its meta data.
	 */
	private static String getOptionKey(Option option) {
		return option.getMetaData().getKey();
	}
}
