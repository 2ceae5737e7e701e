/*
 * Adds the given connections to the JVM repository and then, for the first one only, opens the
 * dump recording wizard on its recording with id 0. The job runs off the UI thread, so the wizard
 * and any error dialog are posted to the display asynchronously and the job returns at once. A
 * missing default recording is reported by a dialog, not by the returned status.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.DumpRecordingHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.misc.DisplayToolkit;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Job for opening the dump recording wizard for the default recording of
 * connected JVMs.
 */
public class DumpDefaultRecordingJob extends ConnectionDescriptorJob {
	/**
	 * Creates a new {@link DumpDefaultRecordingJob}.
	 * 
	 * @param workbenchWindow
	 *            the active {@link IWorkbenchWindow}
	 * @param descriptors
	 *            descriptors for all JVM models to be dumped
	 */
	public DumpDefaultRecordingJob(IWorkbenchWindow workbenchWindow, List<IConnectionDescriptor> descriptors) {
		// No view is passed, so adding the descriptors never expands recordings in the control
		// panel.
		super(Messages.DUMP_DEFAULT_RECORDING_JOB_NAME, workbenchWindow, null, descriptors);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = addDescriptorsToJvmRepository();
		// Only index 0 is dumped; with an empty list getJvmModel returns null and the status from
		// adding the descriptors is returned.
		JvmModel jvmModel = getJvmModel(0);
		if (jvmModel != null && jvmModel.isConnected()) {
			return dumpDefaultRecording(jvmModel);
		}
		return status;
	}

	private IStatus dumpDefaultRecording(final JvmModel jvmModel) {
		for (final IRecordingDescriptor recording : jvmModel.getRecordings()) {
			if (recording.getId() == 0) {
				DisplayToolkit.safeAsyncExec(getWorkbenchWindow().getShell(), new Runnable() {
					@Override
					public void run() {
						DumpRecordingHandler handler = new DumpRecordingHandler();
						handler.dumpRecordingWizard(getWorkbenchWindow(), jvmModel, recording);
					}
				});
				return StatusFactory.createOk(Messages.DUMP_DEFAULT_RECORDING_JOB_SUCCESS_MSG);
			}
		}

		// The error dialog names the connection descriptor, and the job still ends with an OK
		// status.
		DialogToolkit.showErrorDialogAsync(
				getWorkbenchWindow().getShell().getDisplay(),
				Messages.DUMP_DEFAULT_RECORDING_ERROR_TITLE,
				NLS.bind(Messages.DUMP_DEFAULT_RECORDING_ERROR_MSG, jvmModel.getConnectionHandle().getDescriptor()));
		return StatusFactory.createOk(Messages.DUMP_DEFAULT_RECORDING_JOB_SUCCESS_MSG);
	}
}
