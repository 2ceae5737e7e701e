package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.ConnectionDescriptorJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The base class for handlers that run a {@link ConnectionDescriptorJob} on the selected JVMs: the
 * selected connection descriptors, or the elements that adapt to one.
 */
public abstract class ConnectionDescriptorHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked variant throws ExecutionException when there is no active window, so no job
		// is created or scheduled.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		List<IConnectionDescriptor> descriptors = new ArrayList<IConnectionDescriptor>();
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			// Elements that neither are nor adapt to a connection descriptor are skipped. A
			// selection that is not structured leaves the list empty.
			for (Object selected : ((IStructuredSelection) selection).toArray()) {
				IConnectionDescriptor descriptor = Adapters.adapt(selected, IConnectionDescriptor.class);
				if (descriptor != null) {
					descriptors.add(descriptor);
				}
			}
		}
		// The job is created and scheduled even when the list is empty.
		createJob(window, descriptors).schedule();
		return null;
	}

	/**
	 * @param workbenchWindow the active window.
	 * @param descriptors the selected JVMs.
	 * @return the job to run on them.
	 */
	public abstract ConnectionDescriptorJob createJob(IWorkbenchWindow workbenchWindow,
			List<IConnectionDescriptor> descriptors);

	/**
	 * Shows the control panel view in the window.
	 *
	 * @return the view, or <code>null</code> if it could not be shown.
	 */
	protected ControlPanelView getControlPanelView(IWorkbenchWindow window) {
		try {
			// The cast relies on the view registered under ControlPanelView.ID being a
			// ControlPanelView.
			return (ControlPanelView) window.getActivePage().showView(ControlPanelView.ID);
		} catch (PartInitException e) {
			ControlPanel.getDefault().getLogger().log(Level.SEVERE, "Could not show the control panel.", e); //$NON-NLS-1$
			return null;
		}
	}
}
