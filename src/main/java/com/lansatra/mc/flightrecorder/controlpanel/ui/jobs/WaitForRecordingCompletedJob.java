/*
 * Follows one recording until it stops, polling the JvmModel for a fresh descriptor every 2.5 or 5
 * seconds and reporting elapsed seconds as progress against the recording's duration. Cancelling
 * does not end the loop; instead each poll asks the flight recorder service to stop the recording
 * until it is seen as STOPPED or disappears. A stopped recording with a client-side filename is
 * handed to a scheduled DumpRecordingJob. belongsTo lets Job.getJobManager().cancel(descriptor) in
 * the handlers reach this job.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.core.idesupport.IDESupportFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.subscription.IMBeanHelperService;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;

public class WaitForRecordingCompletedJob extends Job {
	/**
	 * Five seconds in milliseconds; halved to 2500 ms while the recording's end time has not yet
	 * passed.
	 */
	private static final long NORMAL_DELAY = 1000 * 5;
	private final IWorkbenchWindow m_window;
	/**
	 * Replaced by the updated descriptor on each poll, so later state, duration and name checks
	 * see current values.
	 */
	private IRecordingDescriptor m_recordingDescriptor;
	private final JvmModel m_jvmModel;
	/**
	 * Written by canceling() on the thread that cancels the job and read by the run loop, hence
	 * volatile.
	 */
	private volatile boolean m_canceling;

	public WaitForRecordingCompletedJob(
			IWorkbenchWindow window, JvmModel jvmModel, IRecordingDescriptor recordingDescriptor) {
		super(recordingDescriptor.getName());
		m_window = window;
		m_jvmModel = jvmModel;
		m_recordingDescriptor = recordingDescriptor;
	}

	@Override
	public boolean belongsTo(Object family) {
		if ((family instanceof IRecordingDescriptor) && family.equals(m_recordingDescriptor)) {
			return true;
		}
		return false;
	}

	@Override
	protected void canceling() {
		m_canceling = true;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor);
		int timeRun = 0;
		// Starting from 0 makes the first call set the remaining work whenever the duration is
		// non-zero; for example, a 60000 ms duration gives 60 units.
		int duration = updateDuration(progress, 0, timeRun);
		long startTime = getServerTimeAsLocalTime(m_recordingDescriptor.getStartTime().getTime());
		while (true) {
			IRecordingDescriptor updatedRecording = m_jvmModel.getUpdatedRecording(m_recordingDescriptor);

			if (updatedRecording == null) {
				// Keep the last known descriptor so its name can be reported
				progress.done();
				return statusForNonExistentRecording();
			}
			m_recordingDescriptor = updatedRecording;
			// After a cancel the stop is retried on every poll, and the STOPPED state is picked up
			// by the else branch on a later poll, so a cancelled recording can still be dumped.
			if (m_canceling && m_recordingDescriptor.getState() != IRecordingDescriptor.RecordingState.STOPPED) {
				stopRecording();
			} else if (m_recordingDescriptor.getState() == IRecordingDescriptor.RecordingState.STOPPED) {
				progress.done();
				return statusForFinishedRecording();
			}
			timeRun = updateTimeRun(progress, timeRun, startTime);
			duration = updateDuration(progress, duration, timeRun);
			sleepJob();
		}
	}

	private void sleepJob() {
		try {
			Thread.sleep(calcSleepTime());
		} catch (InterruptedException e) {
			// Just sleep again
		}
	}

	private int updateDuration(SubMonitor progress, int duration, int timeRun) {
		int newDuration = calculateSeconds(m_recordingDescriptor.getDuration());
		if (newDuration != duration) {
			// Remaining work is the new duration minus the seconds already run; for example, 90 s
			// with 30 s run leaves 60 units.
			progress.setWorkRemaining(newDuration - timeRun);
			duration = newDuration;
		}
		return duration;
	}

	private int updateTimeRun(SubMonitor progress, int timeRun, long startTime) {
		int currentTimeRun = calculateSeconds(System.currentTimeMillis() - startTime);
		if (currentTimeRun > timeRun) {
			progress.worked(currentTimeRun - timeRun);
			timeRun = currentTimeRun;
		}
		return timeRun;
	}

	private int calculateSeconds(long ms) {
		// Integer division truncates, so 90500 ms gives 90, and the cap keeps the cast from
		// overflowing.
		return (int) Math.min(ms / 1000, Integer.MAX_VALUE);
	}

	private void stopRecording() {
		try {
			m_jvmModel.getFlightRecorderService().stop(m_recordingDescriptor);
		} catch (FlightRecorderException e) {
			// Nothing can be done. Keep waiting.
		}
	}

	private IStatus statusForNonExistentRecording() {
		// A recording that vanished is an error unless the job was cancelled, in which case it
		// counts as a normal close.
		if (!m_canceling) {
			return StatusFactory.createErr(NLS.bind(
					Messages.WAIT_FOR_RECORDING_COMPLETED_JOB_UNAVAILABLE_ERROR_MSG,
					m_recordingDescriptor.getName()));
		} else {
			return StatusFactory.createOk(NLS.bind(
					Messages.WAIT_FOR_RECORDING_COMPLETED_JOB_CLOSED_MSG,
					m_recordingDescriptor));
		}

	}

	private IStatus statusForFinishedRecording() {
		String filename = m_jvmModel.getClientSideProperty(
				m_recordingDescriptor, JvmModel.CLIENT_SIDE_FILENAME);
		if (filename != null) {
			Job dumpJob = new DumpRecordingJob(m_window, m_jvmModel, m_recordingDescriptor,
					IDESupportFactory.getIDESupport().fromPath(new Path(filename)));
			dumpJob.schedule();
			return StatusFactory.createOk(NLS.bind(
					Messages.WAIT_FOR_RECORDING_COMPLETED_JOB_SUCCESS_MSG,
					m_recordingDescriptor.getName()));
		} else {
			return StatusFactory.createErr(NLS.bind(
					Messages.WAIT_FOR_RECORDING_COMPLETED_JOB_UNAVAILABLE_FILENAME_MSG,
					m_recordingDescriptor.getName()));
		}
	}

	private long calcSleepTime() {
		Date startTime = m_recordingDescriptor.getStartTime();
		long duration = m_recordingDescriptor.getDuration();
		if (startTime != null && duration > 0) {
			if (getServerTimeAsLocalTime(startTime.getTime() + duration) >= System.currentTimeMillis()) {
				return NORMAL_DELAY / 2;
			}
		}
		return NORMAL_DELAY;
	}

	private long getServerTimeAsLocalTime(long time) {
		IMBeanHelperService service = m_jvmModel.getConnectionHandle()
				.getService(IMBeanHelperService.class);
		// Subtracts the value the MBean helper service gives for getApproximateServerTime(0). Both
		// the start time and the end time in calcSleepTime pass through here before being compared
		// with System.currentTimeMillis().
		return time - service.getApproximateServerTime(0);
	}
}
