/* Stand-in for the tool's RJMX library: a flight recording of a JVM as it was when read. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.core;

import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.util.Date;
import java.util.Objects;

/**
 * A recording read from a JVM's flight recorder. Equal to the descriptors of the same recording
 * read at other times.
 */
final class RecordingDescriptor implements IRecordingDescriptor {
	private final long m_id;
	private final String m_name;
	private final RecordingState m_state;
	private final long m_startTime;
	private final long m_duration;
	private final IConnectionDescriptor m_connectionDescriptor;

	/**
	 * @param startTime the start time in ms since the epoch, 0 if not started
	 * @param duration the duration in ms, 0 for none
	 */
	RecordingDescriptor(long id, String name, RecordingState state, long startTime, long duration,
			IConnectionDescriptor connectionDescriptor) {
		m_id = id;
		m_name = name;
		m_state = state;
		m_startTime = startTime;
		m_duration = duration;
		m_connectionDescriptor = connectionDescriptor;
	}

	@Override
	public long getId() {
		return m_id;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public RecordingState getState() {
		return m_state;
	}

	@Override
	public Date getStartTime() {
		return (m_startTime > 0) ? new Date(m_startTime) : null;
	}

	@Override
	public long getDuration() {
		return m_duration;
	}

	@Override
	public boolean isContinuous() {
		return m_duration == 0;
	}

	@Override
	public IConnectionDescriptor getConnectionDescriptor() {
		return m_connectionDescriptor;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RecordingDescriptor)) {
			return false;
		}
		RecordingDescriptor other = (RecordingDescriptor) obj;
		return m_id == other.m_id && Objects.equals(m_connectionDescriptor, other.m_connectionDescriptor);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_id, m_connectionDescriptor);
	}

	@Override
	public String toString() {
		return m_name + " (" + m_id + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
