/*
 * Plugs opening the control panel into the shared handler flow: the base class gathers the
 * selected JVMs and schedules the job built here.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.ConnectionDescriptorJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.OpenFlightRecorderJob;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Handles opening the control panel for JVMs by scheduling the {@link OpenFlightRecorderJob}.
 */
public class OpenFlightRecorderHandler extends ConnectionDescriptorHandler {
	@Override
	public ConnectionDescriptorJob createJob(IWorkbenchWindow workbenchWindow, List<IConnectionDescriptor> descriptors) {
		// The view is shown before the job is created, and getControlPanelView returns null if
		// showing fails, so the job can receive a null view.
		return new OpenFlightRecorderJob(workbenchWindow, getControlPanelView(workbenchWindow), descriptors);
	}
}
