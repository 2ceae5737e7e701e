/* Stand-in for the tool's RJMX library: failure of a flight recorder operation. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

/**
 * Thrown when the flight recorder of a JVM cannot do what was asked.
 */
public class FlightRecorderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public FlightRecorderException(String message) {
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public FlightRecorderException(String message, Throwable cause) {
		super(message, cause);
	}
}
