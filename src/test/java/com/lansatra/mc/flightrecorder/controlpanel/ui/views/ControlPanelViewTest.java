/*
 * Checks the control panel view and the pieces that feed it, using the JVM that runs the tests.
 * The commands for opening the flight recorder and removing a JVM are expected to add and remove
 * the local JVM in the shared repository and in the view's tree. Other tests check that a view is
 * registered as a repository observer only until it is disposed, and how
 * ControlPanelContentProvider builds rows for connected and disconnected JVMs. The last tests
 * check StateField text and tooltips, and the property tests of RecordingDescriptorTester.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.OpenFlightRecorderHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.RemoveJvmModelHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmRepository;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingDescriptorTester;
import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.core.RJMXPlugin;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor.RecordingState;

import java.time.Duration;
import java.util.Arrays;

import jdk.jfr.Recording;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class ControlPanelViewTest {
	/**
	 * A recording without a duration is expected to show an infinity sign in both row columns 3
	 * and 4.
	 */
	private static final Object[] CONTINUOUS = {'\u221E', '\u221E'};

	/**
	 * Searches only the top-level items and their direct children, matching by displayed text.
	 */
	private static boolean shows(Tree tree, String jvm, String recording) {
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals(jvm)) {
				for (TreeItem child : item.getItems()) {
					if (child.getText().equals(recording)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	void openCommandShowsTheJvmWithItsRecordingsAndRemoveTakesItAway() throws Exception {
		ControlPanelView view = TestSupport.workbench().getView();
		JvmRepository repository = ControlPanel.getDefault().getJvmRepository();
		// The test starts with no local JVM, so the open command has to add it.
		repository.remove(Arrays.asList(ConnectionDescriptor.LOCAL_JVM));
		try (Recording recording = new Recording()) {
			recording.setName("shown"); //$NON-NLS-1$
			recording.start();
			view.getViewer().setSelection(StructuredSelection.EMPTY);
			TestSupport.workbench().runCommand(new OpenFlightRecorderHandler());
			Tree tree = (Tree) view.getViewer().getControl();
			// The tree may be filled only after the command returns, so the check is repeated
			// until it holds.
			TestSupport.spinUntil(() -> shows(tree, ConnectionDescriptor.LOCAL_JVM.getName(), "shown")); //$NON-NLS-1$

			JvmModel jvmModel = repository.getJvmModel(ConnectionDescriptor.LOCAL_JVM);
			view.getViewer().setSelection(new StructuredSelection(jvmModel));
			TestSupport.workbench().runCommand(new RemoveJvmModelHandler());
			assertNull(repository.getJvmModel(ConnectionDescriptor.LOCAL_JVM));
			TestSupport.spinUntil(() -> tree.getItemCount() == 0);
		}
	}

	@Test
	void aClosedViewNoLongerObservesTheRepository() {
		TestSupport.workbench();
		JvmRepository repository = ControlPanel.getDefault().getJvmRepository();
		// A baseline is taken because the repository is shared and may already have observers from
		// the workbench.
		int observers = repository.countObservers();
		// The test expects that constructing a view registers one observer and that dispose
		// removes it again.
		ControlPanelView view = new ControlPanelView();
		assertEquals(observers + 1, repository.countObservers());
		view.dispose();
		assertEquals(observers, repository.countObservers());
	}

	@Test
	void rowsOfConnectedAndDisconnectedJvmsAndTheirRecordings() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		// The three recordings are one with no duration, one that runs for an hour, and one given
		// an hour but stopped at once.
		try (Recording continuous = new Recording(); Recording fixed = new Recording(); Recording stopped = new Recording()) {
			continuous.setName("continuous"); //$NON-NLS-1$
			continuous.start();
			fixed.setName("fixed"); //$NON-NLS-1$
			fixed.setDuration(Duration.ofHours(1));
			fixed.start();
			stopped.setName("stopped"); //$NON-NLS-1$
			stopped.setDuration(Duration.ofHours(1));
			stopped.start();
			stopped.stop();
			ControlPanelContentProvider provider = new ControlPanelContentProvider();
			// The return value is not used; the test calls this before asking for a JVM's
			// children.
			provider.getRowElements(ControlPanel.getDefault().getJvmRepository());
			IRecordingDescriptor[] recordings = {TestSupport.recording(jvmModel, "continuous"), //$NON-NLS-1$
					TestSupport.recording(jvmModel, "fixed"), TestSupport.recording(jvmModel, "stopped")}; //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(Arrays.asList(provider.getRowChildren(jvmModel)).containsAll(Arrays.asList(recordings)));

			Object[] row = provider.getColumnObject(jvmModel);
			assertEquals(ConnectionDescriptor.LOCAL_JVM.getName(), row[ControlPanelContentProvider.FIELD_NAME.INDEX]);
			row = provider.getColumnObject(recordings[0]);
			assertEquals(RecordingState.RUNNING, row[ControlPanelContentProvider.FIELD_STATE.INDEX]);
			// subList(3, 5) takes columns 3 and 4.
			assertEquals(Arrays.asList(CONTINUOUS), Arrays.asList(row).subList(3, 5));
			// The remaining time is in milliseconds and rounded to whole seconds. For a one-hour
			// recording it must lie above 3,500,000 and at most 3,600,000, which allows up to 100
			// seconds to pass.
			long remaining = (Long) provider.getColumnObject(recordings[1])[ControlPanelContentProvider.FIELD_TIME_REMAINING.INDEX];
			assertEquals(0, remaining % 1000);
			assertTrue(remaining > 3500000 && remaining <= 3600000, String.valueOf(remaining));
			assertEquals(0L, provider.getColumnObject(recordings[2])[ControlPanelContentProvider.FIELD_TIME_REMAINING.INDEX]);

			// After the disconnect the JVM row is expected to show the disconnected label, and the
			// recording rows are expected to show unknown state and time left.
			RJMXPlugin.getDefault().getConnectionManager().disconnect(jvmModel.getConnectionHandle());
			assertEquals(NLS.bind(Messages.LABEL_RECORDING_SERVER_DISCONNECTED, ConnectionDescriptor.LOCAL_JVM.getName()),
					provider.getColumnObject(jvmModel)[ControlPanelContentProvider.FIELD_NAME.INDEX]);
			row = provider.getColumnObject(recordings[1]);
			assertEquals(Messages.RECORDING_STATE_UNKNOWN, row[ControlPanelContentProvider.FIELD_STATE.INDEX]);
			assertEquals(Messages.RECORDING_DESCRIPTOR_TIME_LEFT_UNKNOWN, row[ControlPanelContentProvider.FIELD_TIME_REMAINING.INDEX]);
		} finally {
			// The test expects TestSupport.localJvm() to give back a connected model, so later
			// tests are not left with the disconnected one.
			assertTrue(TestSupport.localJvm().isConnected());
		}
	}

	@Test
	void stateFieldNamesAndDescribesStates() {
		// The test expects a RecordingState to be turned into its message and the unknown-state
		// message to get its description as tooltip. Any other string is expected to pass through
		// unchanged with no tooltip.
		StateField field = new StateField(0);
		assertEquals(Messages.RECORDING_STATE_RUNNING, field.formatObject(RecordingState.RUNNING));
		assertEquals(Messages.RECORDING_STATE_STOPPED_DESCRIPTION, field.getTooltip(RecordingState.STOPPED));
		assertEquals(Messages.RECORDING_STATE_UNKNOWN, field.formatObject(Messages.RECORDING_STATE_UNKNOWN));
		assertEquals(Messages.RECORDING_STATE_UNKNOWN_DESCRIPTION, field.getTooltip(Messages.RECORDING_STATE_UNKNOWN));
		assertEquals("other", field.formatObject("other")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(field.getTooltip("other")); //$NON-NLS-1$
	}

	@Test
	void testerTellsStoppedConnectedAndDebug() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		RecordingDescriptorTester tester = new RecordingDescriptorTester();
		try (Recording recording = new Recording()) {
			recording.setName("tested"); //$NON-NLS-1$
			recording.start();
			IRecordingDescriptor running = TestSupport.recording(jvmModel, "tested"); //$NON-NLS-1$
			// The expected value is passed as a Boolean. A String "true" does not match, as the
			// isConnected check with a string shows.
			assertTrue(tester.test(running, "isStopped", null, Boolean.FALSE)); //$NON-NLS-1$
			assertTrue(tester.test(running, "isConnected", null, Boolean.TRUE)); //$NON-NLS-1$
			assertTrue(tester.test(running, "isDebug", null, Boolean.FALSE)); //$NON-NLS-1$
			assertFalse(tester.test(running, "isConnected", null, "true")); //$NON-NLS-1$ //$NON-NLS-2$
			recording.stop();
			assertTrue(tester.test(TestSupport.recording(jvmModel, "tested"), "isStopped", null, Boolean.TRUE)); //$NON-NLS-1$ //$NON-NLS-2$
			// Asked about a JvmModel rather than a recording descriptor, isConnected is expected
			// to be false.
			assertFalse(tester.test(jvmModel, "isConnected", null, Boolean.TRUE)); //$NON-NLS-1$
		}
	}
}
