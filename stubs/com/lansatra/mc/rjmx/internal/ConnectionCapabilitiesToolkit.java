/* Stand-in for the tool's RJMX library: remembers what the connected JVMs can do. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.internal;

import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the capabilities of JVMs.
 */
public final class ConnectionCapabilitiesToolkit {
	private static final Map<IConnectionDescriptor, Boolean> FLIGHT_RECORDER_SUPPORT = new ConcurrentHashMap<IConnectionDescriptor, Boolean>();

	private ConnectionCapabilitiesToolkit() {
	}

	/**
	 * Remembers whether a JVM has a flight recorder.
	 *
	 * @param descriptor the JVM
	 * @param supported <code>true</code> if it has one
	 */
	public static void setFlightRecorderSupport(IConnectionDescriptor descriptor, boolean supported) {
		FLIGHT_RECORDER_SUPPORT.put(descriptor, supported);
	}
}
