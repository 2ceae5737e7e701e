/* Stand-in for the tool's RJMX library: failure to connect to or disconnect from a JVM. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

import java.io.IOException;

/**
 * Thrown when a connection to a JVM cannot be opened or closed.
 */
public class ConnectionException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message, naming the JVM
	 * @param cause the cause
	 */
	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
