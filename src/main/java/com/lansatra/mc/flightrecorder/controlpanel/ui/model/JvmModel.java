package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.core.PollManager;
import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.rjmx.ConnectionException;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.core.RJMXPlugin;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

/**
 * Model object that stores a connection to a JVM and returns recordings that exists
 * in this JVM.
 */
public final class JvmModel extends Observable implements PollManager.IPollable {
	public final static String CLIENT_SIDE_FILENAME = "jvmmodel.clientSideFilename";
	private final IConnectionHandle m_connectionHandle;
	private PollManager m_pollManager;
	/**
	 * Volatile so the poll thread's new list is seen by readers without locking; the list is
	 * replaced as a whole, never changed in place.
	 */
	private volatile List<IRecordingDescriptor> m_recordings = new ArrayList<IRecordingDescriptor>();
	/**
	 * Keyed by recording id, so the properties follow a recording across updates even when its
	 * descriptor object changes.
	 */
	private Map<Long, Properties> m_clientSideProperties;

	public JvmModel(IConnectionHandle connectionHandle, PollManager manager) {
		m_connectionHandle = connectionHandle;
		m_clientSideProperties = new HashMap<Long, Properties>();
		m_pollManager = manager;
		// Registering here means polling can start before the constructor's caller has added any
		// observers.
		m_pollManager.addPollable(this);
	}

	public void dispose() {
		// Observers are dropped first so nothing is notified while the connection is being torn
		// down.
		deleteObservers();
		m_pollManager.removePollable(this);
		try {
			RJMXPlugin.getDefault().getConnectionManager().disconnect(getConnectionHandle());
		} catch (ConnectionException e) {
			ControlPanel.getDefault().getLogger().log(
					Level.SEVERE,
					NLS.bind(
							"Could not close connection to {0}.",
							m_connectionHandle));
		}
	}

	@Override
	public boolean poll() {
		return update();
	}

	public boolean update() {
		if (!isConnected()) {
			return false;
		} else {
			try {
				// Arrays.asList gives a fixed-size list backed by the returned array; callers must
				// not add to or remove from it.
				m_recordings = Arrays.asList(getFlightRecorderService().getAvailableRecordings());
				setChanged();
				notifyObservers();
				return true;
			} catch (FlightRecorderException e) {
				// A failed fetch stops polling for good and closes the connection; afterwards
				// isConnected should report false, and update returns false.
				m_pollManager.removePollable(this);
				try {
					RJMXPlugin.getDefault().getConnectionManager().disconnect(getConnectionHandle());
				} catch (ConnectionException e1) {
				}
				ControlPanel.getDefault().getLogger().log(
						Level.SEVERE,
						NLS.bind(
								"Unable to get available recordings for {0}.",
								m_connectionHandle));
				return false;
			}
		}
	}

	public IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}

	public boolean isConnected() {
		return getConnectionHandle().isConnected();
	}

	public IFlightRecorderService getFlightRecorderService() {
		return getConnectionHandle().getService(IFlightRecorderService.class);
	}

	public List<IRecordingDescriptor> getRecordings() {
		return m_recordings;
	}

	public IRecordingDescriptor getUpdatedRecording(IRecordingDescriptor oldDescriptor) {
		// The update result is not used; connection state is checked again instead, because a
		// failed update disconnects.
		update();
		if (!isConnected()) {
			return null;
		}
		List<IRecordingDescriptor> recordings = getRecordings();
		// Depends on the descriptor's equals to find the fresh copy of the same recording in the
		// new list.
		int index = recordings.indexOf(oldDescriptor);
		return index >= 0 ? recordings.get(index) : null;
	}

	/**
	 * Returns the client side properties for the description of a flight recording.
	 * These properties are stored on the client side (i.e. on the same computer as
	 * this program runs).
	 *
	 * @param descriptor
	 *            the descriptor for the flight recording
	 * @return the client side properties for the description
	 */
	public Properties getClientSideProperties(IRecordingDescriptor descriptor) {
		return m_clientSideProperties.get(descriptor.getId());
	}

	/**
	 * Sets the client side properties for the description of a flight recording.
	 * These properties will be stored on the client side (i.e. on the same computer as
	 * this program runs). The properties are stored until a new connection is made.
	 *
	 * @param descriptor
	 *            the descriptor for the flight recording
	 * @param properties
	 *            the client side properties for the description
	 */
	public void setClientSideProperties(IRecordingDescriptor descriptor, Properties properties) {
		m_clientSideProperties.put(descriptor.getId(), properties);
	}

	/**
	 * Returns a client side property for a flight recording.
	 * This property is stored on the client side (i.e. on the same computer as
	 * this program runs) and is stored until a new connection is made.
	 *
	 * @param descriptor
	 *            the descriptor for the flight recording
	 * @param key
	 *            the key for the client side property
	 * @return the client side property associated with that recording
	 */
	public String getClientSideProperty(IRecordingDescriptor descriptor, String key) {
		Properties properties = getClientSideProperties(descriptor);
		if (properties == null) {
			return null;
		} else {
			return properties.getProperty(key);
		}
	}

	/**
	 * Sets a client side property for a flight recording.
	 * This property will be stored on the client side (i.e. on the same computer as
	 * this program runs). The property is stored until a new connection is made.
	 *
	 * @param descriptor
	 *            the descriptor for the flight recording
	 * @param key
	 *            the key for the client side property
	 * @param value
	 *            the value for the client side property
	 */
	public void setClientSideProperty(IRecordingDescriptor descriptor, String key, String value) {
		Properties properties = getClientSideProperties(descriptor);
		if (properties == null) {
			// A new Properties is created and stored on first use, so later calls for the same
			// recording share it.
			properties = new Properties();
			setClientSideProperties(descriptor, properties);
		}
		properties.setProperty(key, value);
	}
}
