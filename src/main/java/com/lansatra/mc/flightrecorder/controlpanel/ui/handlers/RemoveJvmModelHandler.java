/*
 * Removes the selected JVM models from the control panel's JVM repository in a single call, after
 * cancelling every job that belongs to the family of any of their recordings. execute checks the
 * part and selection types. The selection is then walked once to gather one connection descriptor
 * per JvmModel, cancelling that model's recording jobs along the way, and the gathered list goes
 * to the repository's remove.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.ui.handlers.AbstractMenuContributionHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Handles removal of JVM models from the JVM repository of the control panel,
 * cancelling the jobs of their recordings.
 */
public class RemoveJvmModelHandler extends AbstractMenuContributionHandler {
	@Override
	public void execute(IWorkbenchPart part, ISelection selection) {
		// Any other part or selection trips the assertion when assertions are enabled; otherwise
		// the call does nothing.
		if (part instanceof ControlPanelView && selection instanceof IStructuredSelection) {
			removeJvmModelsFromView((ControlPanelView) part, (IStructuredSelection) selection);
		} else {
			assert false;
		}
	}

	private void removeJvmModelsFromView(ControlPanelView view, IStructuredSelection selection) {
		ControlPanel.getDefault().getJvmRepository().remove(getConnectionDescriptorsForJvmModels(selection));
	}

	private List<IConnectionDescriptor> getConnectionDescriptorsForJvmModels(IStructuredSelection selection) {
		List<IConnectionDescriptor> connectionDescriptors = new ArrayList<IConnectionDescriptor>();
		// Entries that are not JvmModels trip the assertion when enabled and are otherwise
		// skipped; an empty selection passes an empty list to remove.
		for (Object selected : selection.toArray()) {
			if (selected instanceof JvmModel) {
				handleJvmModel(connectionDescriptors, (JvmModel) selected);
			} else {
				assert false;
			}
		}
		return connectionDescriptors;
	}

	private void handleJvmModel(List<IConnectionDescriptor> connectionDescriptors, JvmModel jvmModel) {
		connectionDescriptors.add(getConnectionDescriptorForJvmModel(jvmModel));
		for (IRecordingDescriptor descriptor : jvmModel.getRecordings()) {
			// Jobs whose belongsTo accepts this descriptor, such as WaitForRecordingCompletedJob,
			// are cancelled before the repository removal runs.
			Job.getJobManager().cancel(descriptor);
		}
	}

	private IConnectionDescriptor getConnectionDescriptorForJvmModel(JvmModel jvmModel) {
		return jvmModel.getConnectionHandle().getDescriptor();
	}
}
