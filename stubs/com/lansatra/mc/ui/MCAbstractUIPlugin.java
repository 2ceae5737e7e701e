/* Stand-in for the tool's UI library: the base class of the tool's UI plug-ins, for their images and dialog settings. Written from its callers in the plug-in. */
package com.lansatra.mc.ui;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Base class of a UI plug-in: its images come from the <code>icons</code> folder beside the
 * subclass, and its dialog settings are kept in memory.
 */
public abstract class MCAbstractUIPlugin {
	private final IDialogSettings m_mcDialogSettings = new DialogSettings("mc"); //$NON-NLS-1$
	private final IDialogSettings m_dialogSettings = new DialogSettings("Workbench"); //$NON-NLS-1$

	/**
	 * @param name the file name of the image, e.g. "image.gif".
	 * @return the descriptor of the image <code>icons/name</code> beside the plug-in class, or
	 *         the missing image descriptor if there is none.
	 */
	public ImageDescriptor getMCImageDescriptor(String name) {
		return ImageDescriptor.createFromURL(getClass().getResource("icons/" + name)); //$NON-NLS-1$
	}

	/**
	 * @return the dialog settings of the tool's views and dialogs for this plug-in.
	 */
	public IDialogSettings getMCDialogSettings() {
		return m_mcDialogSettings;
	}

	/**
	 * @return the dialog settings of this plug-in.
	 */
	public IDialogSettings getDialogSettings() {
		return m_dialogSettings;
	}
}
