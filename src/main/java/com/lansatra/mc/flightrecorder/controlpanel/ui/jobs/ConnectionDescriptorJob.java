package com.lansatra.mc.flightrecorder.controlpanel.ui.jobs;

import com.lansatra.mc.core.StatusFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The base class for jobs that need to have a {@link JvmModel} connected to an
 * {@link IConnectionDescriptor} added to the JVM repository.
 */
public abstract class ConnectionDescriptorJob extends Job {
	/**
	 * Used for the shell and display on which dialogs and view updates run, since the job itself
	 * runs off the UI thread.
	 */
	private final IWorkbenchWindow m_window;
	/**
	 * May be null, in which case no recordings are expanded after the descriptors are added.
	 */
	private final ControlPanelView m_controlPanelView;
	private final List<IConnectionDescriptor> m_descriptors;

	/**
	 * Creates a new {@link ConnectionDescriptorJob}.
	 * 
	 * @param name
	 *            displayable name of the job
	 * @param workbenchWindow
	 *            the current {@link IWorkbenchWindow}
	 * @param controlPanelView
	 *            the {@link ControlPanelView} to update
	 * @param descriptors
	 *            the descriptors of the JVM models to be added to the
	 *            {@link ControlPanelView}
	 */
	protected ConnectionDescriptorJob(String name, IWorkbenchWindow workbenchWindow,
			ControlPanelView controlPanelView, List<IConnectionDescriptor> descriptors) {
		super(name);
		m_window = workbenchWindow;
		m_controlPanelView = controlPanelView;
		m_descriptors = descriptors;
	}

	/**
	 * Adds all required descriptors to the JVM repository.
	 * 
	 * @return the status resulting from the operation.
	 */
	protected final IStatus addDescriptorsToJvmRepository() {
		// A failure to add is reported asynchronously in a dialog and does not change the returned
		// status, which is always OK.
		try {
			ControlPanel.getDefault().getJvmRepository().add(m_descriptors);
		} catch (IOException e) {
			DialogToolkit.showExceptionDialogAsync(
					m_window.getShell().getDisplay(),
					Messages.OPEN_FLIGHT_RECORDER_VIEW_ERROR_TITLE,
					e.getMessage(),
					e.getCause());
		}

		if (m_controlPanelView != null) {
			// The view is given the display so it can expand its tree on the UI thread.
			m_controlPanelView.expandAllRecordings(getWorkbenchWindow().getShell().getDisplay());
		}
		return StatusFactory.createOk(Messages.CONNECTION_DESCRIPTOR_JOB_SUCCESS_MSG);
	}

	protected final JvmModel getJvmModel(int index) {
		// Returns null for an out of range index, including index 0 on an empty descriptor list,
		// so callers must check for null.
		if (index >= 0 && index < m_descriptors.size()) {
			return ControlPanel.getDefault().getJvmRepository().getJvmModel(m_descriptors.get(index));
		} else {
			return null;
		}
	}

	protected final IWorkbenchWindow getWorkbenchWindow() {
		return m_window;
	}
}
