/*
 * Builds the job that adds the selected connections to the JVM repository and opens the start
 * recording wizard for the first connected one.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.ConnectionDescriptorJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.StartFlightRecordingJob;
import com.lansatra.mc.flightrecorder.ui.FlightRecorderUI;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Handles starting of recordings by scheduling the {@link StartFlightRecordingJob}.
 */
public class StartRecordingHandler extends ConnectionDescriptorHandler {
	@Override
	public ConnectionDescriptorJob createJob(IWorkbenchWindow workbenchWindow, List<IConnectionDescriptor> descriptors) {
		// With the preference off the view is null, so the job skips expanding the recordings in
		// the control panel.
		if (FlightRecorderUI.getDefault().openControlPanelOnRecordingStart()) {
			return new StartFlightRecordingJob(workbenchWindow, getControlPanelView(workbenchWindow), descriptors);
		}
		return new StartFlightRecordingJob(workbenchWindow, null, descriptors);
	}
}
