/* Stand-in for the tool's RJMX library: a change of a connection's state. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

/**
 * Tells which handle changed state.
 */
public class ConnectionHandleEvent {
	private final IConnectionHandle m_connectionHandle;

	/**
	 * @param connectionHandle the handle that changed state
	 */
	public ConnectionHandleEvent(IConnectionHandle connectionHandle) {
		m_connectionHandle = connectionHandle;
	}

	/**
	 * @return the handle that changed state
	 */
	public IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}
}
