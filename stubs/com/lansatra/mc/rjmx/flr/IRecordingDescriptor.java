/* Stand-in for the tool's RJMX library: describes a flight recording of a JVM. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.Date;

/**
 * A flight recording as it was when read. Two descriptors are equal when they have the same id
 * and the same connection descriptor.
 */
public interface IRecordingDescriptor {
	/**
	 * The states of a recording.
	 */
	enum RecordingState {
		CREATED, RUNNING, STOPPING, STOPPED
	}

	/**
	 * @return the recording's id; 0 is the JVM's default recording
	 */
	long getId();

	/**
	 * @return the recording's name
	 */
	String getName();

	/**
	 * @return the recording's state
	 */
	RecordingState getState();

	/**
	 * @return when the recording started, on the JVM's clock, or null if it has not started
	 */
	Date getStartTime();

	/**
	 * @return the recording's duration in ms, 0 when it has none
	 */
	long getDuration();

	/**
	 * @return <code>true</code> if the recording has no duration
	 */
	boolean isContinuous();

	/**
	 * @return the JVM the recording belongs to
	 */
	IConnectionDescriptor getConnectionDescriptor();
}
