/* Stand-in for the tool's RJMX library: drives the flight recorder of a JVM through its jdk.management.jfr MBean. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.core;

import com.lansatra.mc.rjmx.flr.EventTemplate;
import com.lansatra.mc.rjmx.flr.EventTypeMetadata;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor.RecordingState;
import com.lansatra.mc.rjmx.flr.Option;
import com.lansatra.mc.rjmx.flr.OptionMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import jdk.management.jfr.ConfigurationInfo;
import jdk.management.jfr.FlightRecorderMXBean;
import jdk.management.jfr.RecordingInfo;

/**
 * The flight recorder service over the JDK's FlightRecorderMXBean. Event type paths are the JDK
 * event names with '/' for '.'; JDK recording n is shown as id n-1, so a recording started
 * with the JVM is the default recording, id 0.
 */
final class FlightRecorderService implements IFlightRecorderService {
	static final ObjectName MBEAN_NAME = createName("jdk.management.jfr:type=FlightRecorder"); //$NON-NLS-1$

	/**
	 * The plug-in's option keys and the JDK setting names they stand for.
	 */
	private static final Map<String, String> OPTION_SETTINGS = new LinkedHashMap<String, String>();
	/**
	 * The event type flags and the JDK setting names whose presence they tell.
	 */
	private static final Map<String, String> FLAG_SETTINGS = new LinkedHashMap<String, String>();

	static {
		OPTION_SETTINGS.put("enabled", "enabled"); //$NON-NLS-1$ //$NON-NLS-2$
		OPTION_SETTINGS.put("threshold", "threshold"); //$NON-NLS-1$ //$NON-NLS-2$
		OPTION_SETTINGS.put("stacktrace", "stackTrace"); //$NON-NLS-1$ //$NON-NLS-2$
		OPTION_SETTINGS.put("requestPeriod", "period"); //$NON-NLS-1$ //$NON-NLS-2$
		FLAG_SETTINGS.put("isTimed", "threshold"); //$NON-NLS-1$ //$NON-NLS-2$
		FLAG_SETTINGS.put("isStackTraceAvailable", "stackTrace"); //$NON-NLS-1$ //$NON-NLS-2$
		FLAG_SETTINGS.put("isRequestable", "period"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final ConnectionHandle m_handle;
	private final MBeanServerConnection m_connection;
	private final FlightRecorderMXBean m_bean;

	FlightRecorderService(ConnectionHandle handle, MBeanServerConnection connection) {
		m_handle = handle;
		m_connection = connection;
		m_bean = JMX.newMXBeanProxy(connection, MBEAN_NAME, FlightRecorderMXBean.class);
	}

	private static ObjectName createName(String name) {
		try {
			return new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public IRecordingDescriptor[] getAvailableRecordings() throws FlightRecorderException {
		try {
			List<RecordingInfo> infos = m_bean.getRecordings();
			IRecordingDescriptor[] recordings = new IRecordingDescriptor[infos.size()];
			for (int i = 0; i < recordings.length; i++) {
				recordings[i] = toDescriptor(infos.get(i));
			}
			return recordings;
		} catch (RuntimeException e) {
			throw failure("Could not read the recordings", e); //$NON-NLS-1$
		}
	}

	@Override
	public EventTypeSetting[] getCurrentEventTypeSettings() throws FlightRecorderException {
		try {
			Map<String, Map<String, String>> eventTypes = readEventTypes();
			return toSettings(eventTypes, eventTypes);
		} catch (Exception e) {
			throw failure("Could not read the event types", e); //$NON-NLS-1$
		}
	}

	@Override
	public EventTypeSetting[] getEventSettings(IRecordingDescriptor descriptor) throws FlightRecorderException {
		try {
			return toSettings(groupByEvent(m_bean.getRecordingSettings(descriptor.getId() + 1)), readEventTypes());
		} catch (Exception e) {
			throw failure("Could not read the settings of " + descriptor, e); //$NON-NLS-1$
		}
	}

	@Override
	public EventTemplate[] getServerTemplates() throws FlightRecorderException {
		try {
			Map<String, Map<String, String>> eventTypes = readEventTypes();
			List<ConfigurationInfo> configurations = m_bean.getConfigurations();
			EventTemplate[] templates = new EventTemplate[configurations.size()];
			for (int i = 0; i < templates.length; i++) {
				ConfigurationInfo configuration = configurations.get(i);
				templates[i] = new EventTemplate(configuration.getName(), configuration.getDescription(),
						toSettings(groupByEvent(configuration.getSettings()), eventTypes));
			}
			return templates;
		} catch (Exception e) {
			throw failure("Could not read the templates", e); //$NON-NLS-1$
		}
	}

	@Override
	public IRecordingDescriptor start(Map<?, ?> options, EventTypeSetting[] settings) throws FlightRecorderException {
		long id;
		try {
			id = m_bean.newRecording();
		} catch (RuntimeException e) {
			throw failure("Could not create a recording", e); //$NON-NLS-1$
		}
		try {
			Map<String, String> jdkOptions = new HashMap<String, String>();
			for (Map.Entry<?, ?> entry : options.entrySet()) {
				jdkOptions.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
			m_bean.setRecordingOptions(id, jdkOptions);
			m_bean.setRecordingSettings(id, toJdkSettings(settings));
			m_bean.startRecording(id);
			for (RecordingInfo info : m_bean.getRecordings()) {
				if (info.getId() == id) {
					return toDescriptor(info);
				}
			}
			throw new IllegalStateException("The new recording is gone"); //$NON-NLS-1$
		} catch (RuntimeException e) {
			try {
				m_bean.closeRecording(id);
			} catch (IOException | RuntimeException e1) {
				// The recording may be gone already.
			}
			throw failure("Could not start the recording", e); //$NON-NLS-1$
		}
	}

	@Override
	public void stop(IRecordingDescriptor descriptor) throws FlightRecorderException {
		try {
			m_bean.stopRecording(descriptor.getId() + 1);
		} catch (RuntimeException e) {
			throw failure("Could not stop " + descriptor, e); //$NON-NLS-1$
		}
	}

	@Override
	public InputStream openStream(IRecordingDescriptor descriptor) throws FlightRecorderException {
		long id = descriptor.getId() + 1;
		long cloneId = 0;
		try {
			if (isRunning(id)) {
				// A running recording cannot be read; a stopped copy of it can.
				cloneId = m_bean.cloneRecording(id, true);
			}
			long streamId = m_bean.openStream((cloneId != 0) ? cloneId : id, null);
			return new RecordingStream(streamId, cloneId);
		} catch (IOException | RuntimeException e) {
			if (cloneId != 0) {
				try {
					m_bean.closeRecording(cloneId);
				} catch (IOException | RuntimeException e1) {
					// The copy may be gone already.
				}
			}
			throw failure("Could not read " + descriptor, e); //$NON-NLS-1$
		}
	}

	private boolean isRunning(long id) {
		for (RecordingInfo info : m_bean.getRecordings()) {
			if (info.getId() == id) {
				return "RUNNING".equals(info.getState()); //$NON-NLS-1$
			}
		}
		return false;
	}

	private IRecordingDescriptor toDescriptor(RecordingInfo info) {
		RecordingState state = toState(info.getState());
		long startTime = (state == RecordingState.CREATED) ? 0 : info.getStartTime();
		// The JDK gives the duration in seconds.
		return new RecordingDescriptor(info.getId() - 1, info.getName(), state, startTime, info.getDuration() * 1000,
				m_handle.getDescriptor());
	}

	private static RecordingState toState(String jdkState) {
		switch (jdkState) {
		case "RUNNING": //$NON-NLS-1$
			return RecordingState.RUNNING;
		case "STOPPED": //$NON-NLS-1$
		case "CLOSED": //$NON-NLS-1$
			return RecordingState.STOPPED;
		default:
			return RecordingState.CREATED;
		}
	}

	/**
	 * Reads the attribute EventTypes raw, as the MXBean proxy of JDK 17 cannot map it.
	 *
	 * @return event name to setting name to default value, sorted by event name
	 */
	private Map<String, Map<String, String>> readEventTypes() throws Exception {
		CompositeData[] eventTypes = (CompositeData[]) m_connection.getAttribute(MBEAN_NAME, "EventTypes"); //$NON-NLS-1$
		Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
		for (CompositeData eventType : eventTypes) {
			Map<String, String> defaults = new HashMap<String, String>();
			for (CompositeData setting : (CompositeData[]) eventType.get("settingDescriptors")) { //$NON-NLS-1$
				defaults.put((String) setting.get("name"), (String) setting.get("defaultValue")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			result.put((String) eventType.get("name"), defaults); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Turns "event#setting" -> value into event -> setting -> value, sorted by event name.
	 */
	private static Map<String, Map<String, String>> groupByEvent(Map<String, String> settings) {
		Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			int hash = entry.getKey().indexOf('#');
			if (hash > 0) {
				result.computeIfAbsent(entry.getKey().substring(0, hash), k -> new HashMap<String, String>())
						.put(entry.getKey().substring(hash + 1), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Makes the event type settings of JDK settings. The flags of an event come from its event
	 * type, or from its settings when the JVM does not know the event.
	 */
	private static EventTypeSetting[] toSettings(Map<String, Map<String, String>> settingsByEvent,
			Map<String, Map<String, String>> eventTypes) {
		List<EventTypeSetting> result = new ArrayList<EventTypeSetting>();
		for (Map.Entry<String, Map<String, String>> entry : settingsByEvent.entrySet()) {
			Map<String, String> settings = entry.getValue();
			List<Option> options = new ArrayList<Option>();
			for (Map.Entry<String, String> option : OPTION_SETTINGS.entrySet()) {
				String value = settings.get(option.getValue());
				if (value != null) {
					options.add(new Option(new OptionMetaData(option.getKey()), value));
				}
			}
			if (!options.isEmpty()) {
				Map<String, String> eventType = eventTypes.get(entry.getKey());
				Map<String, String> known = (eventType != null) ? eventType : settings;
				List<Option> flags = new ArrayList<Option>();
				for (Map.Entry<String, String> flag : FLAG_SETTINGS.entrySet()) {
					flags.add(new Option(new OptionMetaData(flag.getKey()), Boolean.valueOf(known.containsKey(flag.getValue()))));
				}
				EventTypeMetadata metadata = new EventTypeMetadata(entry.getKey().replace('.', '/'),
						flags.toArray(new Option[flags.size()]));
				result.add(new EventTypeSetting(metadata, options.toArray(new Option[options.size()])));
			}
		}
		return result.toArray(new EventTypeSetting[result.size()]);
	}

	/**
	 * Turns event type settings into JDK settings, "event#setting" -> value.
	 */
	private static Map<String, String> toJdkSettings(EventTypeSetting[] settings) {
		Map<String, String> result = new HashMap<String, String>();
		for (EventTypeSetting setting : settings) {
			String event = setting.getMetaData().getPath().replace('/', '.');
			for (Option option : setting.getConfigurableOptions()) {
				String jdkName = OPTION_SETTINGS.get(option.getMetaData().getKey());
				if (jdkName != null) {
					result.put(event + '#' + jdkName, String.valueOf(option.getValue()));
				}
			}
		}
		return result;
	}

	/**
	 * Makes the exception for a failed call. If the call failed on the connection, the handle
	 * checks whether its JVM is still there.
	 */
	private FlightRecorderException failure(String message, Exception e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof IOException) {
				m_handle.verifyConnection();
				break;
			}
		}
		Throwable cause = (e.getCause() != null && e.getMessage() == null) ? e.getCause() : e;
		return new FlightRecorderException(message + ": " + cause.getMessage(), cause); //$NON-NLS-1$
	}

	/**
	 * The data of a recording, read in chunks from a stream of the MBean. Closing it closes the
	 * MBean's stream and the stopped copy, if one was made.
	 */
	private final class RecordingStream extends InputStream {
		private final long m_streamId;
		private final long m_cloneId;
		private byte[] m_buffer = new byte[0];
		private int m_position;
		private boolean m_end;
		private boolean m_closed;

		RecordingStream(long streamId, long cloneId) {
			m_streamId = streamId;
			m_cloneId = cloneId;
		}

		@Override
		public int read() throws IOException {
			return fill() ? (m_buffer[m_position++] & 0xff) : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int count = Math.min(len, m_buffer.length - m_position);
			System.arraycopy(m_buffer, m_position, b, off, count);
			m_position += count;
			return count;
		}

		private boolean fill() throws IOException {
			while (m_position >= m_buffer.length) {
				if (m_end || m_closed) {
					return false;
				}
				byte[] data;
				try {
					data = m_bean.readStream(m_streamId);
				} catch (IOException e) {
					m_handle.verifyConnection();
					throw e;
				} catch (RuntimeException e) {
					throw new IOException(e);
				}
				if (data == null) {
					m_end = true;
				} else {
					m_buffer = data;
					m_position = 0;
				}
			}
			return true;
		}

		@Override
		public void close() throws IOException {
			if (m_closed) {
				return;
			}
			m_closed = true;
			IOException failure = null;
			try {
				m_bean.closeStream(m_streamId);
			} catch (IOException e) {
				failure = e;
			} catch (RuntimeException e) {
				failure = new IOException(e);
			}
			if (m_cloneId != 0) {
				try {
					m_bean.closeRecording(m_cloneId);
				} catch (IOException e) {
					failure = (failure != null) ? failure : e;
				} catch (RuntimeException e) {
					failure = (failure != null) ? failure : new IOException(e);
				}
			}
			if (failure != null) {
				throw failure;
			}
		}
	}
}
