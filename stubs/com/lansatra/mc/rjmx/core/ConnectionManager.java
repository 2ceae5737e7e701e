/* Stand-in for the tool's RJMX library: opens and closes JMX connections to JVMs and tells listeners. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.core;

import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.ConnectionException;
import com.lansatra.mc.rjmx.ConnectionHandleEvent;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.IConnectionHandleStateListener;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Opens connections to JVMs: over JMX/RMI to the agent at the descriptor's host and port, or to
 * this JVM's platform MBean server. Listeners are told when a handle connects, disconnects or
 * loses its JVM.
 */
public final class ConnectionManager {
	private final List<ConnectionHandle> m_handles = new CopyOnWriteArrayList<ConnectionHandle>();
	private final List<Map.Entry<IConnectionHandleStateListener, IConnectionDescriptor>> m_listeners = new CopyOnWriteArrayList<Map.Entry<IConnectionHandleStateListener, IConnectionDescriptor>>();

	ConnectionManager() {
	}

	/**
	 * Opens a new connection.
	 *
	 * @param descriptor the JVM to connect to
	 * @return a new handle
	 * @throws ConnectionException if the JVM cannot be reached
	 */
	public IConnectionHandle connect(IConnectionDescriptor descriptor) throws ConnectionException {
		ConnectionHandle handle;
		try {
			if (ConnectionDescriptor.LOCAL_JVM.equals(descriptor)) {
				handle = new ConnectionHandle(this, descriptor, ManagementFactory.getPlatformMBeanServer(), null);
			} else {
				handle = connectRemote((ConnectionDescriptor) descriptor);
			}
		} catch (IOException | RuntimeException e) {
			throw new ConnectionException("Could not connect to " + descriptor, e); //$NON-NLS-1$
		}
		m_handles.add(handle);
		fireStateChange(handle);
		return handle;
	}

	private ConnectionHandle connectRemote(ConnectionDescriptor descriptor) throws IOException {
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + descriptor.getHost() + ':' //$NON-NLS-1$
				+ descriptor.getPort() + "/jmxrmi"); //$NON-NLS-1$
		JMXConnector connector = JMXConnectorFactory.connect(url);
		try {
			return new ConnectionHandle(this, descriptor, connector.getMBeanServerConnection(), connector);
		} catch (IOException | RuntimeException e) {
			connector.close();
			throw e;
		}
	}

	/**
	 * Closes a connection. Nothing happens if it is closed already.
	 *
	 * @param handle the handle to close
	 * @throws ConnectionException if closing failed; the handle is closed anyway
	 */
	public void disconnect(IConnectionHandle handle) throws ConnectionException {
		try {
			((ConnectionHandle) handle).close();
		} catch (IOException e) {
			throw new ConnectionException("Could not disconnect from " + handle.getDescriptor(), e); //$NON-NLS-1$
		}
	}

	/**
	 * @param descriptor a JVM
	 * @return the open handles for the JVM
	 */
	public IConnectionHandle[] getConnections(IConnectionDescriptor descriptor) {
		List<IConnectionHandle> handles = new ArrayList<IConnectionHandle>();
		for (ConnectionHandle handle : m_handles) {
			if (handle.getDescriptor().equals(descriptor)) {
				handles.add(handle);
			}
		}
		return handles.toArray(new IConnectionHandle[handles.size()]);
	}

	/**
	 * @param listener the listener to add
	 * @param descriptor the JVM whose handles to listen to, or null for all
	 */
	public void addConnectionHandleStateListener(IConnectionHandleStateListener listener,
			IConnectionDescriptor descriptor) {
		m_listeners.add(new SimpleImmutableEntry<IConnectionHandleStateListener, IConnectionDescriptor>(listener, descriptor));
	}

	/**
	 * Drops a handle that was closed or lost its JVM and tells the listeners.
	 */
	void handleClosed(ConnectionHandle handle) {
		m_handles.remove(handle);
		fireStateChange(handle);
	}

	private void fireStateChange(ConnectionHandle handle) {
		ConnectionHandleEvent event = new ConnectionHandleEvent(handle);
		for (Map.Entry<IConnectionHandleStateListener, IConnectionDescriptor> entry : m_listeners) {
			if (entry.getValue() == null || entry.getValue().equals(handle.getDescriptor())) {
				entry.getKey().onConnectionHandleStateChange(event);
			}
		}
	}
}
