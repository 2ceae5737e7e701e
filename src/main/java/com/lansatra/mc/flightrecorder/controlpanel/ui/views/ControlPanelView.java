/*
 * Eclipse view that shows the control panel tree over the shared JvmRepository. The constructor
 * hands the field prototypes to FieldViewerPart and registers an Observer on the repository. Each
 * notification queues a viewer refresh through safeAsyncExec, and dispose removes the observer
 * again. createViewer wires the content provider, the repository input and the label provider,
 * then queues a full expansion.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.views;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmRepository;
import com.lansatra.mc.ui.fields.FieldLabelProvider;
import com.lansatra.mc.ui.fields.FieldTreeViewer;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.views.FieldViewerPart;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents the control panel view in its entirety.
 *
 */
public class ControlPanelView extends FieldViewerPart {

	private static final String HELP_ID = "com.lansatra.mc.flightrecorder.controlpanel.ui.tree"; //$NON-NLS-1$

	public static final String ID = ControlPanelView.class.getName();

	private Observer m_repositoryObserver;

	public ControlPanelView() {
		// The observer is registered here, before createViewer runs; getViewer is only reached
		// later, inside the queued Runnable.
		super(ControlPanelContentProvider.FIELD_PROTOTYPES, ID, ControlPanel.getDefault().getMCDialogSettings());
		addRecordingRepositoryObserver(ControlPanel.getDefault().getJvmRepository());
	}

	private void addRecordingRepositoryObserver(JvmRepository jvmRepository) {
		m_repositoryObserver = new Observer() {
			public void update(Observable o, Object arg) {
				// Observable calls update on whatever thread notifies, so the refresh is posted to
				// the control's display instead of running directly.
				DisplayToolkit.safeAsyncExec(getViewer().getControl(), new Runnable() {
					public void run() {
						getViewer().refresh();
					}
				});
			}
		};
		jvmRepository.addObserver(m_repositoryObserver);
	}

	/**
	 * Removes the view's observer from the repository, which outlives the view.
	 */
	public void dispose() {
		// Done before super.dispose, while the observer reference is still held.
		ControlPanel.getDefault().getJvmRepository().deleteObserver(m_repositoryObserver);
		super.dispose();
	}

	protected Viewer createViewer(Composite parent) {
		FieldTreeViewer viewer = FieldTreeViewer.createWithStandardTree(parent, getFields());
		viewer.setContentProvider(new ControlPanelContentProvider());
		viewer.setInput(ControlPanel.getDefault().getJvmRepository());
		viewer.setLabelProvider(new FieldLabelProvider(viewer.getFields(), new ControlPanelLabelProvider()));
		// expandAll runs later through the display; expanding fetches each JVM's children, which
		// also registers their parents in the content provider's map.
		expandAllRecordings(parent.getDisplay());
		return viewer;
	}

	protected void initializePart() {
		// Attaches the help context to the viewer's control.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(m_viewer.getControl(), HELP_ID);
	}

	/**
	 * Expand all the recordings when a view is created.
	 */
	public void expandAllRecordings(Display display) {
		DisplayToolkit.safeAsyncExec(display, new Runnable() {
			public void run() {
				((FieldTreeViewer) getViewer()).expandAll();
			}
		});
	}
}
