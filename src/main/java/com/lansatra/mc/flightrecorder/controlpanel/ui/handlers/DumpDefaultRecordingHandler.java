/*
 * Plugs the default-recording dump into the shared handler flow: the base class gathers the
 * selected JVMs and schedules whatever job this class builds from them.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.ConnectionDescriptorJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.DumpDefaultRecordingJob;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Handles dumping the default recording of a JVM by scheduling the {@link DumpDefaultRecordingJob}.
 */
public class DumpDefaultRecordingHandler extends ConnectionDescriptorHandler {
	@Override
	public ConnectionDescriptorJob createJob(IWorkbenchWindow workbenchWindow, List<IConnectionDescriptor> descriptors) {
		// The window goes to the job with the descriptors; an empty selection still yields a job,
		// with an empty list.
		return new DumpDefaultRecordingJob(workbenchWindow, descriptors);
	}
}
