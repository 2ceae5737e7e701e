/* Stand-in for the tool's RJMX library: a JVM given by the host and port of its JMX agent, or this JVM itself. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

import java.util.Objects;

/**
 * A JVM reached through the JMX agent at a host and port, or the running JVM itself
 * ({@link #LOCAL_JVM}).
 */
public final class ConnectionDescriptor implements IConnectionDescriptor {
	/**
	 * The running JVM, reached through its platform MBean server.
	 */
	public static final ConnectionDescriptor LOCAL_JVM = new ConnectionDescriptor(null, -1);

	private final String m_host;
	private final int m_port;

	/**
	 * @param host the host of the JMX agent
	 * @param port the port of the JMX agent
	 */
	public ConnectionDescriptor(String host, int port) {
		m_host = host;
		m_port = port;
	}

	/**
	 * Parses "host:port".
	 *
	 * @param hostPort the text to parse, e.g. "localhost:7091"
	 * @return the descriptor
	 * @throws IllegalArgumentException if the text is not a host and a port
	 */
	public static ConnectionDescriptor parse(String hostPort) {
		int colon = hostPort.lastIndexOf(':');
		if (colon <= 0) {
			throw new IllegalArgumentException("Not host:port: " + hostPort); //$NON-NLS-1$
		}
		int port;
		try {
			port = Integer.parseInt(hostPort.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not host:port: " + hostPort, e); //$NON-NLS-1$
		}
		if (port < 1 || port > 65535) {
			throw new IllegalArgumentException("Port out of range: " + hostPort); //$NON-NLS-1$
		}
		return new ConnectionDescriptor(hostPort.substring(0, colon), port);
	}

	/**
	 * @return the host, null for {@link #LOCAL_JVM}
	 */
	public String getHost() {
		return m_host;
	}

	/**
	 * @return the port, -1 for {@link #LOCAL_JVM}
	 */
	public int getPort() {
		return m_port;
	}

	@Override
	public String getName() {
		if (m_host == null) {
			return "This JVM (" + ProcessHandle.current().pid() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return m_host + ':' + m_port;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConnectionDescriptor)) {
			return false;
		}
		ConnectionDescriptor other = (ConnectionDescriptor) obj;
		return Objects.equals(m_host, other.m_host) && m_port == other.m_port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_host, m_port);
	}

	@Override
	public String toString() {
		return getName();
	}
}
