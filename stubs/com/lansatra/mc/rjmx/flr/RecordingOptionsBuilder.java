/* Stand-in for the tool's RJMX library: builds the options of a new recording. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.flr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the option map of a new recording, in the form of the JVM's flight recorder MBean. Only
 * the options that were set are in the map.
 */
public class RecordingOptionsBuilder {
	private final Map<String, String> m_options = new LinkedHashMap<String, String>();

	public RecordingOptionsBuilder() {
	}

	/**
	 * @param name the recording's name
	 * @return this builder
	 */
	public RecordingOptionsBuilder name(String name) {
		m_options.put("name", name); //$NON-NLS-1$
		return this;
	}

	/**
	 * @param ms the duration in ms, 0 for none
	 * @return this builder
	 */
	public RecordingOptionsBuilder duration(long ms) {
		m_options.put("duration", timespan(ms)); //$NON-NLS-1$
		return this;
	}

	/**
	 * @param bytes the largest size to keep, 0 for no limit
	 * @return this builder
	 */
	public RecordingOptionsBuilder maxSize(long bytes) {
		m_options.put("maxSize", String.valueOf(bytes)); //$NON-NLS-1$
		return this;
	}

	/**
	 * @param ms the oldest data to keep in ms, 0 for no limit
	 * @return this builder
	 */
	public RecordingOptionsBuilder maxAge(long ms) {
		m_options.put("maxAge", timespan(ms)); //$NON-NLS-1$
		return this;
	}

	/**
	 * @param toDisk <code>true</code> to store the data on disk
	 * @return this builder
	 */
	public RecordingOptionsBuilder toDisk(boolean toDisk) {
		m_options.put("disk", String.valueOf(toDisk)); //$NON-NLS-1$
		return this;
	}

	/**
	 * @return the options that were set
	 */
	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(m_options);
	}

	/**
	 * The JDK wants a unit even on zero, which means no limit.
	 */
	private static String timespan(long ms) {
		return (ms > 0) ? ms + " ms" : "0 s"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
