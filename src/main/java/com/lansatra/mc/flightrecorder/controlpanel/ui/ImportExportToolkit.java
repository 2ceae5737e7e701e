/*
 * Converts recording templates between the control panel model and files or server event
 * templates. Export writes the template's properties through Properties.store, plus three reserved
 * keys: format version, name and description. Import reads them back and rejects files that have
 * no version or a newer one. It then removes the reserved keys and turns each remaining key into a
 * RecordingOption. For server templates, one option is built per configurable event option, keyed
 * by the event path in dotted form plus the option key. The same key building is used to remove
 * settings from a template.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.EventTemplate;
import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class for importing and exporting recording templates
 */
public final class ImportExportToolkit {

	/**
	 * Includes the leading dot, unlike the stripped and flight recording extensions below, so
	 * names can be matched with endsWith directly.
	 */
	public static final String JSF_FILE_EXTENSION = ".jsf"; //$NON-NLS-1$

	public static final String STRIPPED_RECORDING_TEMPLATE_FILE_EXTENSION = "jrt"; //$NON-NLS-1$

	/**
	 * Resolves to ".jrt"; importFile matches names against it with endsWith to pick the properties
	 * reader.
	 */
	public static final String RECORDING_TEMPLATE_FILE_EXTENSION = "." //$NON-NLS-1$
			+ STRIPPED_RECORDING_TEMPLATE_FILE_EXTENSION;

	public static final String FLIGHT_RECORDING_FILE_EXTENSION = "jfr"; //$NON-NLS-1$

	/**
	 * Written into every exported file, and also the highest version import accepts; validate
	 * compares the two numerically.
	 */
	public static final String RECORDING_TEMPLATE_FILE_VERSION = "1.0"; //$NON-NLS-1$

	public static final String RECORDING_TEMPLATE_DEFAULT_FILE_NAME = "template_"; //$NON-NLS-1$

	/**
	 * Import removes each reserved key before the remaining keys become options, so none of them
	 * appears as an option.
	 */
	private static final String RECORDING_TEMPLATE_FILE_VERSION_KEY = "__RECORDING_FILE_VERSION__"; //$NON-NLS-1$

	private static final String RECORDING_TEMPLATE_NAME_KEY = "__RECORDING_NAME__"; //$NON-NLS-1$

	private static final String RECORDING_TEMPLATE_DESCRIPTION_KEY = "__RECORDING_DESCRIPTION__"; //$NON-NLS-1$

	private ImportExportToolkit() {
		// Throwing here stops instantiation even through reflection; the class is used only
		// through its static methods.
		throw new Error("Don't"); //$NON-NLS-1$
	}

	/**
	 * Exports recording template to file.
	 * 
	 * @param template
	 * @param file
	 *            destination file
	 */
	public static void exportFile(RecordingTemplate template, File file) throws IOException {
		if (file.getName().endsWith(JSF_FILE_EXTENSION)) {
			exportToJsfFile(template, file);
		} else {
			// Any other name, including one ending in .jrt or with no extension at all, is written
			// in the properties format.
			exportToPropertiesFile(template, file);
		}
	}

	/**
	 * Imports recording template from file
	 * 
	 * @param file
	 *            source file
	 */
	public static RecordingTemplate importFile(File file) throws IOException {
		RecordingTemplate result;
		if (file.getName().endsWith(JSF_FILE_EXTENSION)) {
			result = importFromJsfFile(file);
		} else if (file.getName().endsWith(RECORDING_TEMPLATE_FILE_EXTENSION)) {
			result = importFromPropertiesFile(file);
		} else {
			// Names that match neither extension go through the JSF reader first and fall back to
			// the properties reader when it yields null.
			result = importFromJsfFile(file);
			if (result == null) {
				result = importFromPropertiesFile(file);
			}
		}
		return result;
	}

	private static RecordingTemplate importFromJsfFile(File file) {
		return null;
	}

	@SuppressWarnings("unused")
	private static boolean exportToJsfFile(RecordingTemplate template, File file) {
		return false;
	}

	private static void exportToPropertiesFile(RecordingTemplate template, File file) throws IOException {
		internalExportToPropertiesFile(template, file);
	}

	private static void internalExportToPropertiesFile(RecordingTemplate template, File file) throws IOException {
		// The reserved keys are put into the properties object returned by the template, next to
		// its option entries, before it is stored.
		Properties properties = template.getProperties();
		properties.put(RECORDING_TEMPLATE_FILE_VERSION_KEY, ImportExportToolkit.RECORDING_TEMPLATE_FILE_VERSION);
		properties.put(RECORDING_TEMPLATE_NAME_KEY, template.getName());
		properties.put(RECORDING_TEMPLATE_DESCRIPTION_KEY, template.getDescription());

		OutputStream out = new FileOutputStream(file);
		try {
			// Properties.store writes this as a leading comment, and the line breaks put version,
			// name and description on separate comment lines; load ignores all comment lines.
			String comment = new StringBuilder("Flight Recording Template") //$NON-NLS-1$
					.append(" File (").append(RECORDING_TEMPLATE_FILE_VERSION) //$NON-NLS-1$
					.append(")\n").append(template.getName()).append('\n').append(template.getDescription()).toString(); //$NON-NLS-1$
			properties.store(out, comment);
		} finally {
			// Closing in finally releases the file even when store fails; the IOException still
			// reaches the caller.
			out.close();
		}
	}

	private static RecordingTemplate importFromPropertiesFile(File file) throws IOException {
		return internalImportPropertiesFile(file);
	}

	private static RecordingTemplate internalImportPropertiesFile(File file) throws IOException {
		RecordingTemplate template = new RecordingTemplate();
		// Templates read from a file are always editable.
		template.setModifiable(true);
		Properties properties = new Properties();

		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
			// validate runs before any field is set, so a rejected file leaves nothing behind; it
			// also removes the version key.
			validate(properties);
			setName(template, properties);
			setDescription(template, properties);
			// Runs last because setName and setDescription remove their keys first; otherwise the
			// name and description would also become options.
			setOptions(template, properties);
		} finally {
			// The stream is closed whether loading, validation or option building succeeds or
			// throws.
			in.close();
		}

		return template;
	}

	/**
	 * Accepts versions numerically at most RECORDING_TEMPLATE_FILE_VERSION: "1.0" or "0.9" pass,
	 * and "1.1" throws with both versions in the message. A missing key throws the
	 * unsupported-file message, and a non-numeric value makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	private static void validate(Properties properties) throws IOException {
		String fileVersion = properties.getProperty(RECORDING_TEMPLATE_FILE_VERSION_KEY);

		if (fileVersion == null) {
			throw new IOException(Messages.IMPORT_EXPORT_TOOLKIT_UNSUPPORTED_TEMPLATE_FILE_ERROR_MSG);
		} else if (Double.parseDouble(fileVersion) > Double.parseDouble(RECORDING_TEMPLATE_FILE_VERSION)) {
			throw new IOException(NLS.bind(
					Messages.IMPORT_EXPORT_TOOLKIT_WRONG_TEMPLATE_FILE_VERSION_ERROR_MSG,
					fileVersion, RECORDING_TEMPLATE_FILE_VERSION));
		}

		// Removed so that setOptions does not turn the version into an option.
		properties.remove(RECORDING_TEMPLATE_FILE_VERSION_KEY);
	}

	private static void setName(RecordingTemplate template, Properties properties) {
		String name = properties.getProperty(RECORDING_TEMPLATE_NAME_KEY);

		// A missing key leaves the template's name unchanged and nothing is removed.
		if (name != null) {
			template.setName(name);
			properties.remove(RECORDING_TEMPLATE_NAME_KEY);
		}
	}

	private static void setDescription(RecordingTemplate template, Properties properties) {
		String description = properties.getProperty(RECORDING_TEMPLATE_DESCRIPTION_KEY);

		if (description != null) {
			template.setDescription(description);
			properties.remove(RECORDING_TEMPLATE_DESCRIPTION_KEY);
		}
	}

	/**
	 * Each key still present becomes one option, with the key as its full path and the property as
	 * its value. The order follows the Properties enumeration, which is unordered.
	 */
	private static void setOptions(RecordingTemplate template, Properties properties) {

		for (@SuppressWarnings("rawtypes")
		Enumeration enumer = properties.propertyNames(); enumer.hasMoreElements();) {
			String key = enumer.nextElement().toString();
			RecordingOption option = new RecordingOption();
			option.setFullKeyPath(key);
			option.setValue(properties.getProperty(key));
			template.setOption(option);
		}
	}

	/**
	 * Builds one editable template per server template, in the order the service returns them. A
	 * FlightRecorderException from the service propagates, and no collection is returned.
	 */
	public static Collection<RecordingTemplate> importServerTemplates(IFlightRecorderService service)
			throws FlightRecorderException {
		Collection<RecordingTemplate> templates = new ArrayList<RecordingTemplate>();
		for (EventTemplate serverTemplate : service.getServerTemplates()) {
			templates.add(importServerTemplate(serverTemplate));
		}
		return templates;
	}

	/**
	 * Copies name and description, then adds one option for each configurable option of each event
	 * setting.
	 */
	public static RecordingTemplate importServerTemplate(EventTemplate serverTemplate) {
		RecordingTemplate template = new RecordingTemplate();
		template.setModifiable(true);
		template.setName(serverTemplate.getName());
		template.setDescription(serverTemplate.getDescription());
		EventTypeSetting[] settings = serverTemplate.getSettings();
		addSettingsToTemplate(template, settings);
		return template;
	}

	public static void addSettingsToTemplate(RecordingTemplate template, EventTypeSetting[] settings) {
		for (EventTypeSetting event : settings) {
			addProperties(template, event.getMetaData(), event.getConfigurableOptions());
		}
	}

	private static void addProperties(RecordingTemplate rt, EventTypeMetadata eventMetadata,
			Option[] configurableProperties) {
		for (Option property : configurableProperties) {
			RecordingOption ro = createRecordingOption(eventMetadata, property);
			rt.setOption(ro);
		}
	}

	/**
	 * Builds each option exactly as addSettingsToTemplate does, so removeOption receives the same
	 * key paths and values that adding produced.
	 */
	public static void removeSettingsFromTemplate(RecordingTemplate template, EventTypeSetting[] settings) {
		for (EventTypeSetting event : settings) {
			removeProperties(template, event.getMetaData(), event.getConfigurableOptions());
		}
	}

	private static void removeProperties(RecordingTemplate rt, EventTypeMetadata eventMetadata,
			Option[] configurableProperties) {
		for (Option property : configurableProperties) {
			RecordingOption ro = createRecordingOption(eventMetadata, property);
			rt.removeOption(ro);
		}
	}

	/**
	 * Key path example: event path "a/b/c" with option key "enabled" gives "a.b.c.enabled". The
	 * value is the option value's toString form.
	 */
	private static RecordingOption createRecordingOption(EventTypeMetadata eventMetadata, Option property) {
		RecordingOption ro = new RecordingOption();
		String eventPath = eventMetadata.getPath().replace('/', '.');
		String path = new StringBuilder(eventPath).append('.').append(property.getMetaData().getKey()).toString();
		ro.setFullKeyPath(path);
		ro.setValue(property.getValue().toString());
		return ro;
	}
}
