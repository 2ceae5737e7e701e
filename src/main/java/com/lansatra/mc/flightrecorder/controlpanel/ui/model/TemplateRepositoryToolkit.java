package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Provides methods to help with finding and base RecordingTemplate's
 * on a recording's EventTypeSettings.
 * 
 */
public final class TemplateRepositoryToolkit {
	
	/**
	 * Constructor.
	 */
	private TemplateRepositoryToolkit() {}
	
	/**
	 * Makes a RecordingTemplate matching the EventTypeSettings of a specified
	 * IRecordingDescriptor the active one, either by finding a RecordingTemplate with the same 
	 * settings as those specified, or by creating one.
	 * 
	 * @param templateRepository the TemplateRecordingRepository to create one from or find the one from.
	 * @param jvmModel the JvmModel for the Recording.
	 * @param recordingDescriptor the recording to find a RecordingTemplate object for.
	 */
	public static void findTemplate(TemplateRecordingRepository templateRepository, JvmModel jvmModel,
			IRecordingDescriptor recordingDescriptor) {
		EventTypeSetting[] settings = getEventTypeSettings(jvmModel, recordingDescriptor);
		List<RecordingTemplate> existingTemplates = templateRepository.getAllTemplates();
		TemplateComparisonResult bestFit = null;
		for (RecordingTemplate template : existingTemplates) {
			// Each comparison converts the template's settings through the service again.
			TemplateComparisonResult currentFit = TemplateComparisonToolkit.compareSettingsToTemplate(settings, template,
					jvmModel.getFlightRecorderService());
			// The first complete match ends the search, so with several complete matches the one
			// listed first wins, and saved templates come first.
			if (currentFit.isCompleteMatch()) {
				templateRepository.setActive(template);
				return;
			} else {
				// On a tie the earlier template stays the best fit.
				bestFit = fittest(bestFit, currentFit);
			}
		}
		// An empty repository leaves bestFit null, so a new template is created.
		createTemplate(templateRepository, recordingDescriptor, settings, bestFit);
	}

	/**
	 * Compares two TemplateComparisonResult's, and returns the one that matches
	 * its settings best.
	 * 
	 * @param bestFit the best TemplateComparisonResult so far, may be <code>null</code>.
	 * @param currentFit the TemplateComparisonResult to compare with.
	 * @return currentFit if bestFit is <code>null</code> or currentFit is more equal,
	 * bestFit otherwise.
	 */
	private static TemplateComparisonResult fittest(TemplateComparisonResult bestFit,
			TemplateComparisonResult currentFit) {
		if (bestFit == null || currentFit.isMoreEqual(bestFit)) {
			return currentFit;
		}
		return bestFit;
	}

	/**
	 * Creates a new RecordingTemplate that matches the collection of EventTypeSettings
	 * passed as parameter, either as a copy of the closest matching template or as a
	 * new template with a name based on the recordingDescriptor's.
	 * 
	 * @param templateRepository the TemplateRecordingRepository to add the RecordingTemplate to.
	 * @param recordingDescriptor the IRecordingDescriptor for the recording the template will be based from.
	 * @param settings the EventTypeSettings to base the new RecordingTemplate on.
	 * @param bestFit the closest matching TemplateComparisonResult, or <code>null</code> if there is none.
	 */
	private static void createTemplate(TemplateRecordingRepository templateRepository,
			IRecordingDescriptor recordingDescriptor, EventTypeSetting[] settings, TemplateComparisonResult bestFit) {
		// Copy the best fit only if it has less than one differing property per ten equal ones
		if (bestFit != null && bestFit.getDifferentPropertiesCount() * 10 < bestFit.getEqualPropertiesCount()) {
			// Needs more than ten equal options per different one. For example, 5 different and 60
			// equal gives 50 < 60 and copies, while 6 and 60 gives 60 < 60 and creates a new
			// template. With no equal options it never copies.
			createCopyTemplate(templateRepository, bestFit.getTemplate(),
					bestFit.getUpdatedSettings(), bestFit.getRemovedSettings());
		} else {
			createNewTemplate(templateRepository, settings, recordingDescriptor.getName());
		}
	}

	/**
	 * Creates a copy of the RecordingTemplate that best matches the EventTypeSettings
	 * of the recording with the specified IRecordingDescriptor.
	 * 
	 * @param templateRepository the TemplateRecordingRepository to add the RecordingTemplate to.
	 * @param baseTemplate the RecordingTemplate to clone and base the new one from.
	 * @param settingsToUpdate the new EventTypeSettings to merge the RecordingTemplate with.
	 * @param settingsToRemove the settings to remove from the RecordingTemplate.
	 */
	private static void createCopyTemplate(TemplateRecordingRepository templateRepository,
			RecordingTemplate baseTemplate, EventTypeSetting[] settingsToUpdate, EventTypeSetting[] settingsToRemove) {
		RecordingTemplate template = baseTemplate.createClone();
		template.setName(NLS.bind(Messages.RECORDING_TEMPLATE_COPY_NAME, baseTemplate.getName()));
		// The clone is made modifiable, since remove asserts that a template is modifiable.
		template.setModifiable(true);
		ImportExportToolkit.addSettingsToTemplate(template, settingsToUpdate);
		// The paths to update all exist in the recording and the paths to remove do not, so the
		// two calls touch different paths.
		ImportExportToolkit.removeSettingsFromTemplate(template, settingsToRemove);
		// New templates go in as unsaved; saveTemplate moves them to the saved list later.
		templateRepository.add(template, false);
		templateRepository.setActive(template);
	}

	/**
	 * Creates a new RecordingTemplate based on a collection of EventTypeSetting's and a given name.
	 * 
	 * @param templateRepository the TemplateRecordingRepository to add the new RecordingTemplate to.
	 * @param settings the EventTypeSetting's to base the new RecordingTemplate on.
	 * @param name the name of the new RecordingTemplate.
	 */
	public static void createNewTemplate(TemplateRecordingRepository templateRepository,
			EventTypeSetting[] settings, String name) {
		RecordingTemplate template = new RecordingTemplate();
		template.setName(NLS.bind(Messages.RECORDING_TEMPLATE_LOADED_NAME, name));
		template.setDescription(NLS.bind(Messages.RECORDING_TEMPLATE_LOADED_DESCRIPTION, name));
		template.setModifiable(true);
		// The options are cleared so the template holds only the recording's settings.
		template.getOptions().clear();
		ImportExportToolkit.addSettingsToTemplate(template, settings);
		templateRepository.add(template, false);
		templateRepository.setActive(template);
	}

	/**
	 * Returns the collection of EventTypeSetting for an IRecordingDescriptor.
	 * 
	 * @param jvmModel the JvmModel for the IRecordingDescriptor.
	 * @param recordingDescriptor the IRecordingDescriptor to return the EventTypeSetting's for.
	 * @return the collection of EventTypeSetting for an IRecordingDescriptor, or an empty
	 * array if they could not be retrieved.
	 */
	private static EventTypeSetting[] getEventTypeSettings(JvmModel jvmModel,
			IRecordingDescriptor recordingDescriptor) {
		IFlightRecorderService service = jvmModel.getFlightRecorderService();
		try {
			return service.getEventSettings(recordingDescriptor);
		} catch (FlightRecorderException e) {
			// On failure no settings are compared, so every template option counts as lacking.
			// Unless a template has no settings, nothing matches, and with 0 equal options the
			// copy rule fails, so an empty new template is created.
			return new EventTypeSetting[0];
		}
	}
}
