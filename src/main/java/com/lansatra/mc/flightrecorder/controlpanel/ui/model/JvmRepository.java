package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.core.PollManager;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.rjmx.ConnectionException;
import com.lansatra.mc.rjmx.ConnectionHandleEvent;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.IConnectionHandleStateListener;
import com.lansatra.mc.rjmx.core.RJMXPlugin;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.internal.ConnectionCapabilitiesToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.osgi.util.NLS;

/**
 * Storage for one or more JVM models
 */
public class JvmRepository extends Observable {

	/**
	 * One poll manager is shared by every model in the repository.
	 */
	PollManager m_pollManager = new PollManager();
	Map<IConnectionDescriptor, JvmModel> m_jvmModels = new HashMap<IConnectionDescriptor, JvmModel>();
	Observer m_jvmModelObserver = new Observer() {

		/**
		 * Notifies the observers of the repository when a model changes.
		 */
		public void update(Observable o, Object arg) {
			// Any single model change is passed on as a change of the whole repository.
			setChanged();
			notifyObservers();
		}
	};

	/**
	 * Constructor
	 */
	public JvmRepository() {
		addConnectionStateListener();
	}

	private void addConnectionStateListener() {
		RJMXPlugin.getDefault().getConnectionManager().addConnectionHandleStateListener(
				new IConnectionHandleStateListener() {

					/**
					 * Sets the repository as updated if the model registered in the repository is changed.
					 */
					@Override
					public void onConnectionHandleStateChange(ConnectionHandleEvent e) {
						// Events for handles not held by a model here, including older handles for
						// the same descriptor, are ignored.
						if (presentInRepository(e.getConnectionHandle())) {
							setChanged();
							notifyObservers();
						}
					}
				},
				null);
	}

	/**
	 * Return whether the connection handle given as a parameter refers to a model that is present in the repository or
	 * not. The entire connection handle is compared, and not just the descriptor, since the connection
	 * handle could have new settings assigned to it before the old connection is disconnected, in which case we do not
	 * want to notify the observers.
	 *
	 * @param connection
	 *            the connection handle whose existence in the repository we are checking
	 *
	 * @return <code>true</code> iff the connection handle is present in the repository.
	 */
	private boolean presentInRepository(IConnectionHandle connection) {
		IConnectionDescriptor descriptor = connection.getDescriptor();
		JvmModel jvmModel = m_jvmModels.get(descriptor);
		// Identity check, not equals: a newer handle for the same descriptor must not match.
		if (jvmModel != null && jvmModel.getConnectionHandle() == connection) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove all models from the repository.
	 */
	public void clear() {
		// Copied first because getJvmModels is a live view of the map that is cleared on the next
		// line.
		Collection<JvmModel> jvmModels = new ArrayList<JvmModel>(getJvmModels());
		m_jvmModels.clear();
		for (JvmModel jvmModel : jvmModels) {
			jvmModel.dispose();
			// With an empty repository nothing is marked changed, so observers are not notified.
			setChanged();
		}
		notifyObservers();
	}

	/**
	 * Tries to add the JVMs specified in the descriptor list. Exceptions that occurs will not be thrown immediately, but
	 * collected and then, if appropriate, an IOException will be thrown containing detailed information about any
	 * problems that occurred.
	 *
	 * @param descriptors
	 *            a list with one or more connection descriptors
	 * @throws IOException
	 *             if any of the JVMs could not be added
	 */
	public void add(List<IConnectionDescriptor> descriptors) throws IOException {
		List<IConnectionDescriptor> failedConnections = new ArrayList<IConnectionDescriptor>(); // failure to connect to the JVM
		List<IConnectionDescriptor> noService = new ArrayList<IConnectionDescriptor>(); // no flight recorder service available
		// Only the last failure is kept as the cause; earlier exceptions are lost.
		Exception e = null; // the exception thrown by the last failing descriptor
		for (IConnectionDescriptor descriptor : descriptors) {
			try {
				addOrReconnect(descriptor);
			} catch (ConnectionException e1) {
				failedConnections.add(descriptor);
				e = e1;
			} catch (IOException e1) {
				noService.add(descriptor);
				e = e1;
			}
		}
		// Observers are notified once for the whole batch, even when an exception follows.
		notifyObservers();
		if (failedConnections.size() > 0 || noService.size() > 0) {
			IOException e1 = new IOException(buildErrorMessage(failedConnections, noService));
			e1.initCause(e);
			throw e1;
		}
	}

	private void addOrReconnect(IConnectionDescriptor descriptor) throws IOException {
		JvmModel jvmModel = getJvmModel(descriptor);
		// An existing connected model is left alone, so adding the same descriptor twice has no
		// effect.
		if (jvmModel == null) {
			add(descriptor);
		} else if (!jvmModel.isConnected()) {
			reconnect(descriptor);
		}
	}

	private String buildErrorMessage(List<IConnectionDescriptor> failedConnections, List<IConnectionDescriptor> noService) {
		StringBuilder msgBuilder = new StringBuilder();
		msgBuilder.append(Messages.NO_SUPPORT_FOR_FLIGHT_RECORDER_INFO_MSG);
		if (failedConnections.size() > 0) {
			// Building the message also marks each failed descriptor as lacking flight recorder
			// support, including ones that only failed to connect.
			lacksFlightRecorderSupport(failedConnections); // flag the descriptors as having no service
			msgBuilder.append(NLS.bind(Messages.NO_CONNECTION_ESTABLISHED_ERROR_MSG, buildDescriptorList(failedConnections)));
			if (noService.size() > 0) {
				msgBuilder.append("\n\n");
			}
		}
		if (noService.size() > 0) {
			lacksFlightRecorderSupport(noService); // flag the descriptors as having no service
			msgBuilder.append(NLS.bind(Messages.NO_FLIGHT_RECORDER_SERVICE_FOUND_ERROR_MSG, buildDescriptorList(noService)));
		}
		return msgBuilder.toString();
	}

	private void lacksFlightRecorderSupport(List<IConnectionDescriptor> descriptors) {
		for (IConnectionDescriptor descriptor : descriptors) {
			ConnectionCapabilitiesToolkit.setFlightRecorderSupport(descriptor, false);
		}
	}

	private String buildDescriptorList(List<IConnectionDescriptor> descriptors) {
		StringBuilder descriptorsListBuilder = new StringBuilder();
		for (IConnectionDescriptor descriptor : descriptors) {
			descriptorsListBuilder.append('\n');
			descriptorsListBuilder.append(descriptor);
		}
		return descriptorsListBuilder.toString();
	}

	private void reconnect(IConnectionDescriptor descriptor) throws IOException {
		// A temporary connection checks for the service before the old model is discarded, so a
		// JVM without it keeps its old model.
		if (flightRecorderServiceExist(descriptor)) {
			// remove notifies observers right away, before the new model exists.
			remove(Arrays.asList(descriptor));
			add(descriptor);
		} else {
			throw new IOException(NLS.bind("A flight recorder service for {0} could not be found.", descriptor));
		}
	}

	/**
	 * Tries to add the JVM specified in the descriptor given as a parameter.
	 *
	 * @param descriptor
	 *            an IConnectionDescriptor that we try to establish a connection to.
	 * @throws ConnectionException
	 *             thrown if there are problems when establishing the connection
	 * @throws IOException
	 *             thrown if there is no available flight recorder service on the connected JVM.
	 */
	private void add(IConnectionDescriptor descriptor) throws IOException {
		IConnectionHandle connection = RJMXPlugin.getDefault().getConnectionManager().connect(descriptor);
		if (flightRecorderServiceExist(connection)) {
			JvmModel jvmModel = new JvmModel(connection, m_pollManager);
			// Keyed by the handle's descriptor rather than the argument, which is the key
			// presentInRepository looks up.
			m_jvmModels.put(connection.getDescriptor(), jvmModel);
			jvmModel.addObserver(m_jvmModelObserver);
			// The first fetch happens at once instead of waiting for the next poll.
			jvmModel.update();
			setChanged();
		} else {
			// The connection is closed when the service is missing so no unused handle is left
			// open.
			RJMXPlugin.getDefault().getConnectionManager().disconnect(connection);
			throw new IOException(NLS.bind("A flight recorder service for {0} could not be found.", descriptor));
		}
	}

	private boolean flightRecorderServiceExist(IConnectionHandle connection) {
		IFlightRecorderService flightRecorderService = connection.getService(IFlightRecorderService.class);
		if (flightRecorderService != null) {
			return true;
		}
		return false;
	}

	private boolean flightRecorderServiceExist(IConnectionDescriptor descriptor) throws ConnectionException {
		IConnectionHandle connection = RJMXPlugin.getDefault().getConnectionManager().connect(descriptor);
		boolean exist = flightRecorderServiceExist(connection);
		// This connection is only a probe; it is closed no matter what the answer is.
		RJMXPlugin.getDefault().getConnectionManager().disconnect(connection);
		return exist;
	}

	/**
	 * Remove all JVMs in the descriptor list from the repository
	 *
	 * @param descriptors
	 *            a list with IConnectionDescriptors that we want to remove from the repository
	 */
	public void remove(List<IConnectionDescriptor> descriptors) {
		for (IConnectionDescriptor descriptor : descriptors) {
			JvmModel jvmModel = m_jvmModels.remove(descriptor);
			if (jvmModel != null) {
				jvmModel.dispose();
				setChanged();
			}
		}
		notifyObservers();
	}

	/**
	 * Get all JVM models in this repository.
	 *
	 * @return the collection of all JVM models in this repository
	 */
	public Collection<JvmModel> getJvmModels() {
		// Read-only view backed by the map; it reflects later adds and removes.
		return Collections.unmodifiableCollection(m_jvmModels.values());
	}

	/**
	 * Returns the model associated with the specified JVM connection.
	 *
	 * @param descriptor
	 *            the descriptor for the JVM
	 * @return the model or null if that JVM is not in this repository
	 * @see #getJvmModels()
	 */
	public JvmModel getJvmModel(IConnectionDescriptor descriptor) {
		return m_jvmModels.get(descriptor);
	}

}
