/*
 * Background job that copies one recording's data from its JVM into a local file. Success is
 * reported as an OK status; failure as both an error dialog and an error status.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Writes the data of a recording from its JVM to a file on this computer.
 */
public class DumpRecordingJob extends Job {
	private final IWorkbenchWindow m_window;
	private final JvmModel m_jvmModel;
	private final IRecordingDescriptor m_recording;
	private final File m_file;

	/**
	 * The job name shown in progress views is the name message bound with the recording's name as
	 * its argument.
	 */
	public DumpRecordingJob(IWorkbenchWindow window, JvmModel jvmModel, IRecordingDescriptor recording, File file) {
		super(NLS.bind(Messages.DUMP_RECORDING_JOB_NAME, recording.getName()));
		m_window = window;
		m_jvmModel = jvmModel;
		m_recording = recording;
		m_file = file;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// The stream is opened before the file, so failing to open it leaves no file created
			// or truncated.
			InputStream in = m_jvmModel.getFlightRecorderService().openStream(m_recording);
			try {
				OutputStream out = new FileOutputStream(m_file);
				try {
					// The nested finally blocks close the file before the recording stream, and
					// each one is closed even if the copy fails.
					in.transferTo(out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return StatusFactory.createOk(NLS.bind(Messages.DUMP_RECORDING_JOB_SUCCESS_MSG, m_recording.getName(), m_file));
		} catch (FlightRecorderException | IOException e) {
			// The job runs off the UI thread, so the dialog is shown asynchronously on the
			// window's display rather than opened here.
			DialogToolkit.showExceptionDialogAsync(m_window.getShell().getDisplay(),
					Messages.DUMP_RECORDING_JOB_ERROR_TITLE, e);
			return StatusFactory.createErr(e.getMessage());
		}
	}
}
