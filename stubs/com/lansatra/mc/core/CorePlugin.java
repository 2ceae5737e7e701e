/* Stand-in for the tool's core library: the core plug-in, here only the workspace directory. Written from its callers in the plug-in. */
package com.lansatra.mc.core;

import java.io.File;

/**
 * The core plug-in. Knows the directory where the tool keeps its files.
 */
public final class CorePlugin {
	private static final String WORKSPACE_PROPERTY = "com.lansatra.mc.workspace"; //$NON-NLS-1$
	private static final String DEFAULT_WORKSPACE_NAME = ".lansatra-mc"; //$NON-NLS-1$
	private static final CorePlugin PLUGIN = new CorePlugin();

	private CorePlugin() {
	}

	/**
	 * @return the shared instance
	 */
	public static CorePlugin getDefault() {
		return PLUGIN;
	}

	/**
	 * Returns the workspace directory: the system property {@code com.lansatra.mc.workspace} if
	 * set, else {@code .lansatra-mc} in the user's home. It is created if missing.
	 *
	 * @return the workspace directory
	 */
	public File getWorkspaceDirectory() {
		String path = System.getProperty(WORKSPACE_PROPERTY);
		File directory = (path != null) ? new File(path)
				: new File(System.getProperty("user.home"), DEFAULT_WORKSPACE_NAME); //$NON-NLS-1$
		directory.mkdirs();
		return directory;
	}
}
