package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Job for opening the Flight Recorder Control Panel View and adding a list of
 * connections.
 */
public class OpenFlightRecorderJob extends ConnectionDescriptorJob {
	/**
	 * Creates a new {@link OpenFlightRecorderJob}.
	 * 
	 * @param workbenchWindow
	 *            the active {@link IWorkbenchWindow}
	 * @param controlPanelView
	 *            the {@link ControlPanelView} to update
	 * @param descriptors
	 *            descriptors for all JVM models to be opened
	 */
	public OpenFlightRecorderJob(IWorkbenchWindow workbenchWindow, ControlPanelView controlPanelView,
			List<IConnectionDescriptor> descriptors) {
		// The job name is formatted with the whole descriptor list as its argument.
		super(NLS.bind(Messages.OPEN_FLIGHT_RECORDER_JOB_NAME, descriptors), workbenchWindow, controlPanelView,
				descriptors);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Adding the descriptors also expands the recordings in the given view, when one was
		// passed.
		return addDescriptorsToJvmRepository();
	}
}
