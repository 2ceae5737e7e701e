/* Stand-in for the tool's RJMX library: the RJMX plug-in, here only its connection manager. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.core;

/**
 * The RJMX plug-in. Holds the connection manager.
 */
public final class RJMXPlugin {
	private static final RJMXPlugin PLUGIN = new RJMXPlugin();

	private final ConnectionManager m_connectionManager = new ConnectionManager();

	private RJMXPlugin() {
	}

	/**
	 * @return the shared instance
	 */
	public static RJMXPlugin getDefault() {
		return PLUGIN;
	}

	/**
	 * @return the connection manager
	 */
	public ConnectionManager getConnectionManager() {
		return m_connectionManager;
	}
}
