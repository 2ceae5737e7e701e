package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.DumpRecordingJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.io.File;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Handles dumping recordings: asks for the file to dump to and schedules a {@link DumpRecordingJob}.
 */
public class DumpRecordingHandler extends RecordingDescriptorHandler {
	@Override
	public void handleRecordingDescriptor(IWorkbenchPart part, JvmModel jvmModel,
			IRecordingDescriptor recordingDescriptor) {
		// The window is taken from the site of the part that ran the command.
		dumpRecordingWizard(part.getSite().getWorkbenchWindow(), jvmModel, recordingDescriptor);
	}

	/**
	 * Asks for the destination file of the recording and dumps it there. Cancel dumps nothing.
	 *
	 * @param window the active window.
	 * @param jvmModel the JVM model that holds the recording.
	 * @param recording the recording to dump.
	 */
	public void dumpRecordingWizard(IWorkbenchWindow window, JvmModel jvmModel, IRecordingDescriptor recording) {
		// The suggestion is the user's home folder plus the recording name, a dot and the
		// extension. A recording named "r1" gives <home>/r1.<extension>.
		String suggestion = new File(System.getProperty("user.home"), //$NON-NLS-1$
				recording.getName() + '.' + ImportExportToolkit.FLIGHT_RECORDING_FILE_EXTENSION).getPath();
		InputDialog dialog = new InputDialog(window.getShell(), Messages.DUMP_RECORDING_DIALOG_TITLE,
				NLS.bind(Messages.DUMP_RECORDING_DIALOG_MESSAGE, recording.getName()), suggestion, null);
		// The value is read only after OK. Blank or whitespace-only input dumps nothing, like
		// cancel. The path is trimmed before use.
		if (dialog.open() == Window.OK && dialog.getValue().trim().length() > 0) {
			new DumpRecordingJob(window, jvmModel, recording, new File(dialog.getValue().trim())).schedule();
		}
	}
}
