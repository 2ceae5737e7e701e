/*
 * Supplies the template repository by trying the user's saved file in the workspace directory,
 * then the defaults resource bundled beside this class, and finally an empty repository, so create
 * never returns null. Both loaders parse through PersistenceToolkit and close their stream
 * afterwards.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui;

import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.core.CorePlugin;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

class TemplateRepositoryFactory {
	public static File getRecordingTemplateFile() {
		// The user file lives directly in the core plugin's workspace directory.
		return new File(CorePlugin.getDefault().getWorkspaceDirectory(), TemplateRepositoryFactory.USER_TEMPLATE_FILE);
	}

	private static final String USER_TEMPLATE_FILE = "recordingTemplates.xml"; //$NON-NLS-1$

	private static final String DEFAULT_TEMPLATE_FILE = "defaultTemplates.xml"; //$NON-NLS-1$

	public static TemplateRecordingRepository create() {
		TemplateRecordingRepository repository = createFromSettings();
		if (repository == null) {
			repository = loadDefaults();
		}

		if (repository != null) {
			return repository;
		} else {
			return new TemplateRecordingRepository();
		}
	}

	private static TemplateRecordingRepository loadDefaults() {
		// A relative resource name is resolved against this class's package.
		InputStream is = TemplateRepositoryFactory.class.getResourceAsStream(DEFAULT_TEMPLATE_FILE);
		if (is != null) {
			return loadFromStreamAndClose(is);
		}
		return null;
	}

	private static TemplateRecordingRepository createFromSettings() {
		File templateFile = getRecordingTemplateFile();
		if (templateFile.exists()) {
			try {
				return loadFromStreamAndClose(new FileInputStream(templateFile));
			} catch (FileNotFoundException e) {
				ControlPanel.getDefault().getLogger().log(Level.SEVERE,
						"Error reading user defined template settings. Will try to use defaults."); //$NON-NLS-1$
			}
		}
		return null;
	}

	private static TemplateRecordingRepository loadFromStreamAndClose(InputStream inputStream) {
		try {
			return (TemplateRecordingRepository) PersistenceToolkit.createObjectFromInputStream(
					TemplateRecordingRepository.class, inputStream);
		} finally {
			// Runs whether parsing returns or throws, so the stream is always released.
			silentClose(inputStream);
		}
	}

	private static void silentClose(InputStream is) {
		try {
			// A close failure is only logged, so an already loaded repository is still returned.
			is.close();
		} catch (IOException e) {
			ControlPanel.getDefault().getLogger()
					.log(Level.WARNING, "Could not close stream properly when loading recording templates."); //$NON-NLS-1$
		}
	}
}
