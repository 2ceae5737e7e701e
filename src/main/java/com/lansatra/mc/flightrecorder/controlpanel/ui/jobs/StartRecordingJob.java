package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Starts a recording with the given options and event settings. A fixed recording with a file is
 * dumped to that file when it is done, by a {@link WaitForRecordingCompletedJob}.
 */
public class StartRecordingJob extends Job {
	private final IWorkbenchWindow m_window;
	private final JvmModel m_jvmModel;
	private final Map<?, ?> m_options;
	private final EventTypeSetting[] m_settings;
	private final String m_path;

	/**
	 * @param path the file to dump a fixed recording to, or <code>null</code> for none.
	 */
	public StartRecordingJob(IWorkbenchWindow window, JvmModel jvmModel, String name, Map<?, ?> options,
			EventTypeSetting[] settings, String path) {
		super(NLS.bind(Messages.START_RECORDING_JOB_NAME, name));
		m_window = window;
		m_jvmModel = jvmModel;
		m_options = options;
		m_settings = settings;
		m_path = path;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// On FlightRecorderException nothing below runs, including the model update.
			IRecordingDescriptor recording = m_jvmModel.getFlightRecorderService().start(m_options, m_settings);
			// Only a fixed recording with a path is dumped. A path given for a continuous
			// recording is ignored.
			if (m_path != null && !recording.isContinuous()) {
				// The file name is stored before the waiting job is scheduled, so it is set before
				// that job can run.
				m_jvmModel.setClientSideProperty(recording, JvmModel.CLIENT_SIDE_FILENAME, m_path);
				new WaitForRecordingCompletedJob(m_window, m_jvmModel, recording).schedule();
			}
			// Refreshes the model so that the new recording appears in it.
			m_jvmModel.update();
			return StatusFactory.createOk(NLS.bind(Messages.START_RECORDING_JOB_SUCCESS_MSG, recording.getName()));
		} catch (FlightRecorderException e) {
			// The dialog is shown asynchronously because this runs off the UI thread.
			DialogToolkit.showExceptionDialogAsync(m_window.getShell().getDisplay(),
					Messages.START_RECORDING_JOB_ERROR_TITLE, e);
			return StatusFactory.createErr(e.getMessage());
		}
	}
}
