package com.lansatra.mc.flightrecorder.controlpanel.ui;

import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmRepository;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;
import com.lansatra.mc.ui.MCAbstractUIPlugin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

/**
 * The plug-in's singleton: holds the JVM repository, the recording template repository and the
 * plug-in's images.
 */
public final class ControlPanel extends MCAbstractUIPlugin {
	public static final String PLUGIN_ID = "com.lansatra.mc.flightrecorder.controlpanel.ui"; //$NON-NLS-1$

	/**
	 * Null until the host creates the plug-in. The constructor sets it, so getDefault returns null
	 * before that.
	 */
	private static ControlPanel PLUGIN;

	private final Logger m_logger = Logger.getLogger(PLUGIN_ID);
	private final Map<String, Image> m_images = new HashMap<String, Image>();
	private JvmRepository m_jvmRepository;
	private TemplateRecordingRepository m_templateRepository;

	/**
	 * Creates the plug-in; the host creates it once, before any of its parts run.
	 */
	public ControlPanel() {
		// Publishing the instance here lets getDefault return it to every part that runs after the
		// plug-in is created.
		PLUGIN = this;
	}

	public static ControlPanel getDefault() {
		return PLUGIN;
	}

	public Logger getLogger() {
		return m_logger;
	}

	/**
	 * Synchronized so that two threads asking at the same time share one lazily created
	 * repository.
	 */
	public synchronized JvmRepository getJvmRepository() {
		if (m_jvmRepository == null) {
			m_jvmRepository = new JvmRepository();
		}
		return m_jvmRepository;
	}

	/**
	 * @return the recording templates, read from the user's template file or the defaults on first
	 *         use.
	 */
	public synchronized TemplateRecordingRepository getTemplateRepository() {
		if (m_templateRepository == null) {
			m_templateRepository = TemplateRepositoryFactory.create();
		}
		return m_templateRepository;
	}

	/**
	 * Writes the recording templates to the user's template file.
	 */
	public void saveTemplateRepository() throws IOException {
		OutputStream out = new FileOutputStream(TemplateRepositoryFactory.getRecordingTemplateFile());
		// The stream is closed in the finally block even when writing fails.
		try {
			PersistenceToolkit.writeObjectToOutputStream(getTemplateRepository(), out);
		} finally {
			out.close();
		}
	}

	/**
	 * @param name the file name of an image in the plug-in's icons folder.
	 * @return the image, created on first use and kept until the plug-in stops.
	 */
	public synchronized Image getImage(String name) {
		// Images are cached by file name, and every caller gets the same Image. Callers must not
		// dispose it, since stop disposes all of them.
		Image image = m_images.get(name);
		if (image == null) {
			image = getMCImageDescriptor(name).createImage();
			m_images.put(name, image);
		}
		return image;
	}

	/**
	 * Stops the plug-in: removes every JVM from the repository and frees the images.
	 */
	public synchronized void stop() {
		// Null if nothing ever asked for the repository. Checking here avoids creating one just to
		// clear it.
		if (m_jvmRepository != null) {
			m_jvmRepository.clear();
		}
		for (Image image : m_images.values()) {
			image.dispose();
		}
		// Cleared after disposing, so a later getImage creates a fresh image instead of handing
		// out a disposed one.
		m_images.clear();
	}
}
