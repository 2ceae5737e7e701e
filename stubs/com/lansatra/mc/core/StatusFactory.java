/* Stand-in for the tool's core library: makes the statuses that jobs return. Written from its callers in the plug-in. */
package com.lansatra.mc.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Creates {@link IStatus} objects for the core plug-in.
 */
public final class StatusFactory {
	private static final String PLUGIN_ID = "com.lansatra.mc.core"; //$NON-NLS-1$

	private StatusFactory() {
	}

	/**
	 * @param message the message
	 * @return an OK status with the message
	 */
	public static IStatus createOk(String message) {
		return new Status(IStatus.OK, PLUGIN_ID, message);
	}

	/**
	 * @param message the message
	 * @return an error status with the message
	 */
	public static IStatus createErr(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
