/*
 * Stops a recording chosen in the control panel, asking the user first only for the recording with
 * id 0, which the dump job also treats as the default recording.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.util.logging.Level;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Handles stopping of recordings.
 */
public class StopRecordingHandler extends RecordingDescriptorHandler {
	@Override
	public void handleRecordingDescriptor(IWorkbenchPart part, JvmModel jvmModel,
			IRecordingDescriptor recordingDescriptor) {
		// The || short-circuits, so the confirmation dialog opens only for id 0, and answering no
		// leaves the recording running.
		if (recordingDescriptor.getId() != 0 || okToStopDefaultRecording(part.getSite().getShell(), recordingDescriptor)) {
			stopRecording(jvmModel, recordingDescriptor);
		}
	}

	private boolean okToStopDefaultRecording(Shell parent, IRecordingDescriptor recordingDescriptor) {
		return MessageDialog.openQuestion(
				parent,
				Messages.STOP_RECORDING_TITLE,
				NLS.bind(
						Messages.STOP_RECORDING_MSG,
						recordingDescriptor.getName()));
	}

	private void stopRecording(JvmModel jvmModel, IRecordingDescriptor recordingDescriptor) {
		try {
			// Cancelling first signals the jobs tied to this descriptor, such as
			// WaitForRecordingCompletedJob, which sets its canceling flag. The service then stops
			// the recording and the model is refreshed so the view shows the new state.
			Job.getJobManager().cancel(recordingDescriptor);
			jvmModel.getFlightRecorderService().stop(recordingDescriptor);
			jvmModel.update();
		} catch (FlightRecorderException e) {
			// The model is not updated here; its polling shows the recording's state.
			ControlPanel.getDefault().getLogger().log(Level.SEVERE, "Could not stop recording.", e); //$NON-NLS-1$
		}
	}
}
