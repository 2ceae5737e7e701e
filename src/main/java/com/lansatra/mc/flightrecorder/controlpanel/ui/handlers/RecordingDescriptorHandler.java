package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.ui.handlers.AbstractMenuContributionHandler;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The base class for handlers of the selected recordings: each is handed on with the JVM model
 * that holds it.
 */
public abstract class RecordingDescriptorHandler extends AbstractMenuContributionHandler {
	@Override
	public void execute(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			// Each selected recording is handled separately, in selection order. Anything that is
			// not a recording is ignored.
			for (Object selected : ((IStructuredSelection) selection).toArray()) {
				if (selected instanceof IRecordingDescriptor) {
					IRecordingDescriptor recording = (IRecordingDescriptor) selected;
					// The JVM model is looked up by the recording's connection descriptor. A
					// recording whose JVM is not in the repository is skipped without notice.
					JvmModel jvmModel = ControlPanel.getDefault().getJvmRepository()
							.getJvmModel(recording.getConnectionDescriptor());
					if (jvmModel != null) {
						handleRecordingDescriptor(part, jvmModel, recording);
					}
				}
			}
		}
	}

	/**
	 * @param part the active part.
	 * @param jvmModel the JVM model that holds the recording.
	 * @param recordingDescriptor the selected recording.
	 */
	public abstract void handleRecordingDescriptor(IWorkbenchPart part, JvmModel jvmModel,
			IRecordingDescriptor recordingDescriptor);
}
