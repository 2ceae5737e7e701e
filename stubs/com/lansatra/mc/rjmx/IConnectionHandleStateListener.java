/* Stand-in for the tool's RJMX library: told when a connection opens, closes or is lost. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

/**
 * Listens for changes of connection state.
 */
public interface IConnectionHandleStateListener {
	/**
	 * Called when a handle connects, disconnects or loses its JVM.
	 *
	 * @param e the event
	 */
	void onConnectionHandleStateChange(ConnectionHandleEvent e);
}
