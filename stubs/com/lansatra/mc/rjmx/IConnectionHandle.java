/* Stand-in for the tool's RJMX library: an open connection to a JVM. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

/**
 * An open connection to a JVM, giving its services.
 */
public interface IConnectionHandle {
	/**
	 * @return the descriptor this handle was opened for
	 */
	IConnectionDescriptor getDescriptor();

	/**
	 * @return <code>true</code> until the handle is disconnected or loses its JVM
	 */
	boolean isConnected();

	/**
	 * Returns a service of the connected JVM: the flight recorder service (null if the JVM has
	 * none) or the MBean helper service.
	 *
	 * @param serviceClass the service interface
	 * @return the service, or null if not available (the flight recorder service also when not
	 *         connected)
	 */
	<T> T getService(Class<T> serviceClass);
}
