/* Stand-in for the tool's RJMX UI library: the plug-in holding the connection images. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The RJMX UI plug-in: images from the <code>icons</code> folder beside this class.
 */
public final class RJMXUIPlugin {
	private static final RJMXUIPlugin PLUGIN = new RJMXUIPlugin();

	private ImageRegistry m_imageRegistry;

	private RJMXUIPlugin() {
	}

	/**
	 * @return the plug-in.
	 */
	public static RJMXUIPlugin getDefault() {
		return PLUGIN;
	}

	/**
	 * Returns an image, created on the first call and disposed with the display. Call it on the
	 * UI thread.
	 *
	 * @param name the file name in the icons folder, e.g. "connect.gif".
	 * @return the image, or the missing image if there is no such file.
	 */
	public synchronized Image getImage(String name) {
		if (m_imageRegistry == null) {
			m_imageRegistry = new ImageRegistry();
		}
		Image image = m_imageRegistry.get(name);
		if (image == null) {
			m_imageRegistry.put(name, ImageDescriptor.createFromURL(RJMXUIPlugin.class.getResource("icons/" + name))); //$NON-NLS-1$
			image = m_imageRegistry.get(name);
		}
		return image;
	}
}
