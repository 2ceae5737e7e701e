/* Stand-in for the tool's RJMX library: an open JMX connection to a JVM and its services. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.core;

import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.subscription.IMBeanHelperService;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;

/**
 * A connection to a JVM. Closed by the manager, or by itself when its JVM is lost.
 */
final class ConnectionHandle implements IConnectionHandle {
	private final ConnectionManager m_manager;
	private final IConnectionDescriptor m_descriptor;
	private final MBeanServerConnection m_connection;
	/**
	 * Null for this JVM, whose platform MBean server needs no closing.
	 */
	private final JMXConnector m_connector;
	private final AtomicBoolean m_connected = new AtomicBoolean(true);
	private final IFlightRecorderService m_flightRecorderService;
	private final IMBeanHelperService m_helperService;

	ConnectionHandle(ConnectionManager manager, IConnectionDescriptor descriptor, MBeanServerConnection connection,
			JMXConnector connector) throws IOException {
		m_manager = manager;
		m_descriptor = descriptor;
		m_connection = connection;
		m_connector = connector;
		m_flightRecorderService = connection.isRegistered(FlightRecorderService.MBEAN_NAME)
				? new FlightRecorderService(this, connection) : null;
		long offset = (connector != null) ? measureClockOffset(connection) : 0;
		m_helperService = localTime -> localTime + offset;
		if (connector != null) {
			connector.addConnectionNotificationListener((notification, handback) -> {
				String type = notification.getType();
				if (JMXConnectionNotification.FAILED.equals(type) || JMXConnectionNotification.CLOSED.equals(type)) {
					lost();
				}
			}, null, null);
		}
	}

	/**
	 * The JVM's clock minus the local clock, in ms, taken as the JVM's start time plus uptime
	 * against the local time in the middle of the call.
	 */
	private static long measureClockOffset(MBeanServerConnection connection) throws IOException {
		RuntimeMXBean runtime = ManagementFactory.newPlatformMXBeanProxy(connection,
				ManagementFactory.RUNTIME_MXBEAN_NAME, RuntimeMXBean.class);
		long before = System.currentTimeMillis();
		long serverTime = runtime.getStartTime() + runtime.getUptime();
		long after = System.currentTimeMillis();
		return serverTime - (before + after) / 2;
	}

	@Override
	public IConnectionDescriptor getDescriptor() {
		return m_descriptor;
	}

	@Override
	public boolean isConnected() {
		return m_connected.get();
	}

	@Override
	public <T> T getService(Class<T> serviceClass) {
		// The clock offset stays known after the connection is gone.
		if (serviceClass == IMBeanHelperService.class) {
			return serviceClass.cast(m_helperService);
		}
		if (serviceClass == IFlightRecorderService.class && isConnected()) {
			return serviceClass.cast(m_flightRecorderService);
		}
		return null;
	}

	/**
	 * Closes the connection, at most once.
	 */
	void close() throws IOException {
		if (m_connected.compareAndSet(true, false)) {
			try {
				if (m_connector != null) {
					m_connector.close();
				}
			} finally {
				m_manager.handleClosed(this);
			}
		}
	}

	/**
	 * Called after a call failed with an IOException: if the JVM no longer answers, the handle is
	 * lost.
	 */
	void verifyConnection() {
		if (isConnected()) {
			try {
				m_connection.getMBeanCount();
			} catch (IOException e) {
				lost();
			}
		}
	}

	private void lost() {
		try {
			close();
		} catch (IOException e) {
			// The connection is gone already.
		}
	}

	@Override
	public String toString() {
		return "Connection to " + m_descriptor; //$NON-NLS-1$
	}
}
