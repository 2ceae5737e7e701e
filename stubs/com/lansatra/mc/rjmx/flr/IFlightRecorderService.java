/* Stand-in for the tool's RJMX library: the flight recorder of a connected JVM. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

import java.io.InputStream;
import java.util.Map;

/**
 * Controls the flight recorder of a connected JVM. Option keys are "enabled", "threshold",
 * "stacktrace" and "requestPeriod".
 */
public interface IFlightRecorderService {
	/**
	 * @return the JVM's recordings
	 * @throws FlightRecorderException if they cannot be read
	 */
	IRecordingDescriptor[] getAvailableRecordings() throws FlightRecorderException;

	/**
	 * @return the settings of every event type the JVM knows
	 * @throws FlightRecorderException if they cannot be read
	 */
	EventTypeSetting[] getCurrentEventTypeSettings() throws FlightRecorderException;

	/**
	 * @param descriptor a recording
	 * @return the recording's event settings
	 * @throws FlightRecorderException if they cannot be read
	 */
	EventTypeSetting[] getEventSettings(IRecordingDescriptor descriptor) throws FlightRecorderException;

	/**
	 * @return the templates that the JVM has
	 * @throws FlightRecorderException if they cannot be read
	 */
	EventTemplate[] getServerTemplates() throws FlightRecorderException;

	/**
	 * Starts a new recording.
	 *
	 * @param options the recording's options, see {@link RecordingOptionsBuilder}
	 * @param settings the recording's event settings
	 * @return the new recording
	 * @throws FlightRecorderException if it cannot be started
	 */
	IRecordingDescriptor start(Map<?, ?> options, EventTypeSetting[] settings) throws FlightRecorderException;

	/**
	 * @param descriptor the recording to stop
	 * @throws FlightRecorderException if it cannot be stopped
	 */
	void stop(IRecordingDescriptor descriptor) throws FlightRecorderException;

	/**
	 * Opens the data of a recording. A running recording is read from a stopped copy, which is
	 * closed with the stream.
	 *
	 * @param descriptor the recording
	 * @return the recording's data; the caller closes it
	 * @throws FlightRecorderException if it cannot be read
	 */
	InputStream openStream(IRecordingDescriptor descriptor) throws FlightRecorderException;
}
