package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.actions.ShowWizardAction;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.ui.misc.DisplayToolkit;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Job for opening the start recording wizard for connected JVMs.
 */
public class StartFlightRecordingJob extends ConnectionDescriptorJob {
	/**
	 * Creates a new {@link StartFlightRecordingJob}.
	 * 
	 * @param workbenchWindow
	 *            the active {@link IWorkbenchWindow}
	 * @param controlPanelView
	 *            the {@link ControlPanelView} to update
	 * @param descriptors
	 *            descriptors for all {@link JvmModel}s to start the recording
	 *            on
	 */
	public StartFlightRecordingJob(IWorkbenchWindow workbenchWindow, ControlPanelView controlPanelView,
			List<IConnectionDescriptor> descriptors) {
		super(NLS.bind(Messages.START_FLIGHT_RECORDING_JOB_NAME, descriptors), workbenchWindow, controlPanelView,
				descriptors);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = addDescriptorsToJvmRepository();
		// Only the first descriptor decides whether a wizard is shown; a missing or disconnected
		// model leaves the status from adding the descriptors.
		JvmModel jvmModel = getJvmModel(0);
		if (jvmModel != null && jvmModel.isConnected()) {
			showWizard(jvmModel);
			return StatusFactory.createOk(Messages.START_FLIGHT_RECORDING_JOB_SUCCESS_MSG);
		}
		return status;
	}

	private void showWizard(final JvmModel jvmModel) {
		// The wizard is a UI action and so runs asynchronously on the display thread after this
		// job has already returned.
		DisplayToolkit.safeAsyncExec(getWorkbenchWindow().getShell().getDisplay(), new Runnable() {
			@Override
			public void run() {
				ShowWizardAction action = new ShowWizardAction(jvmModel, getWorkbenchWindow());
				action.run();
			}
		});
	}
}
