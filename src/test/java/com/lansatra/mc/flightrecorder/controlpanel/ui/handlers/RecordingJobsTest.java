/*
 * Drives the control panel's recording commands against this JVM. The tests start fixed and
 * continuous recordings through the start wizard, stop them, and check that stopping the recording
 * with id 0 asks first. They also dump a chosen recording and the default one through the file
 * dialog, and cancel the job that waits for a recording to end. Each dialog is answered by a
 * callback registered with onNextShell before the call that opens it. Results are checked on disk
 * with the jdk.jfr RecordingFile reader, or by the recording's state as the JVM model reports it.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.handlers;

import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.button;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.click;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.onNextShell;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.flightrecorder.controlpanel.ui.actions.ShowWizardAction;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.WaitForRecordingCompletedJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor.RecordingState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import jdk.jfr.Recording;
import jdk.jfr.consumer.RecordingFile;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordingJobsTest {
	@TempDir
	Path m_dir;

	/**
	 * Waits until the file holds a recording that has events; a file still being written does not
	 * read.
	 */
	private static void assertDumped(File file) {
		// The file is first waited for until it has bytes. It is then read until it parses with
		// events; a read error counts as not yet written. Each wait fails after 30 seconds.
		TestSupport.spinUntil(() -> file.length() > 0);
		TestSupport.spinUntil(() -> {
			try {
				return !RecordingFile.readAllEvents(file.toPath()).isEmpty();
			} catch (IOException | RuntimeException e) {
				return false;
			}
		});
	}

	/**
	 * The radio button is clicked rather than set, so the other one is deselected and the page
	 * revalidates; OK is pressed last, once every field is set.
	 */
	private static void fillWizard(Shell shell, String name, boolean fixed, String duration, String path) {
		text(shell, Messages.LABEL_NAME_TEXT).setText(name);
		click(button(shell, fixed ? Messages.LABEL_FIXED_RECORDING_TEXT : Messages.LABEL_CONTINUOUS_RECORDING_TEXT));
		// For a continuous recording the value goes into the maximum size field, in megabytes:
		// "10" gives 10 * 1024 * 1024 = 10485760 bytes.
		text(shell, fixed ? Messages.LABEL_DURATION_TEXT : Messages.LABEL_MAX_SIZE_TEXT).setText(duration);
		text(shell, Messages.LABEL_FILENAME_TEXT).setText(path);
		click(button(shell, "OK")); //$NON-NLS-1$
	}

	private static void answerDumpDialog(final File file) {
		onNextShell(shell -> {
			// The first text field of the dump dialog takes the file path.
			TestSupport.find(shell, Text.class, 0).setText(file.getPath());
			click(button(shell, "OK")); //$NON-NLS-1$
		});
	}

	@Test
	void startWizardDumpsAFixedRecordingWhenItEnds() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		File file = m_dir.resolve("fixed.jfr").toFile(); //$NON-NLS-1$
		onNextShell(shell -> {
			// With an empty name the page is incomplete, so OK must be disabled before the fields
			// are filled in.
			text(shell, Messages.LABEL_NAME_TEXT).setText(""); //$NON-NLS-1$
			assertFalse(button(shell, "OK").isEnabled()); //$NON-NLS-1$
			// "2" seconds becomes 2000 ms, so the recording ends and is dumped well within the
			// 30-second wait.
			fillWizard(shell, "wizard-fixed", true, "2", file.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		});
		// Clears whatever an earlier test left selected in the shared view before the command
		// runs.
		TestSupport.workbench().getView().getViewer().setSelection(StructuredSelection.EMPTY);
		TestSupport.workbench().runCommand(new StartRecordingHandler());
		assertDumped(file);
		assertEquals(RecordingState.STOPPED, TestSupport.recording(jvmModel, "wizard-fixed").getState()); //$NON-NLS-1$
	}

	@Test
	void wizardOptionsReachTheStartedRecording() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		IWorkbenchWindow window = TestSupport.workbench().getView().getSite().getWorkbenchWindow();
		// An empty path leaves the page's path null, so no dump file is given for these
		// recordings.
		onNextShell(shell -> fillWizard(shell, "wizard-continuous", false, "10", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new ShowWizardAction(jvmModel, window).run();
		// "3600" seconds becomes 3600000 ms, checked below, and keeps the recording running until
		// it is stopped here.
		onNextShell(shell -> fillWizard(shell, "wizard-timed", true, "3600", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		new ShowWizardAction(jvmModel, window).run();
		TestSupport.spinUntil(() -> TestSupport.recording(jvmModel, "wizard-timed") != null); //$NON-NLS-1$

		IRecordingDescriptor continuous = TestSupport.recording(jvmModel, "wizard-continuous"); //$NON-NLS-1$
		assertTrue(continuous.isContinuous());
		IRecordingDescriptor timed = TestSupport.recording(jvmModel, "wizard-timed"); //$NON-NLS-1$
		assertFalse(timed.isContinuous());
		assertEquals(3600000, timed.getDuration());
		// Both recordings are stopped in one call by selecting them together.
		new StopRecordingHandler().execute(TestSupport.workbench().getView(), new StructuredSelection(new Object[] {continuous, timed}));
		assertEquals(RecordingState.STOPPED, TestSupport.recording(jvmModel, "wizard-continuous").getState()); //$NON-NLS-1$
		assertEquals(RecordingState.STOPPED, TestSupport.recording(jvmModel, "wizard-timed").getState()); //$NON-NLS-1$
	}

	@Test
	void stoppingTheDefaultRecordingAsksFirst() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		IRecordingDescriptor defaultRecording = jvmModel.getRecordings().stream().filter(r -> r.getId() == 0).findFirst().get();
		// Answering No in the question dialog must leave the recording running;
		// getUpdatedRecording reads its state again.
		onNextShell(shell -> click(button(shell, "No"))); //$NON-NLS-1$
		new StopRecordingHandler().execute(TestSupport.workbench().getView(), new StructuredSelection(defaultRecording));
		assertEquals(RecordingState.RUNNING, jvmModel.getUpdatedRecording(defaultRecording).getState());
	}

	@Test
	void dumpWritesTheSelectedRecording() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		File file = m_dir.resolve("dumped.jfr").toFile(); //$NON-NLS-1$
		// The recording is started in this JVM; try-with-resources closes it even when an
		// assertion fails.
		try (Recording recording = new Recording()) {
			recording.setName("dumped"); //$NON-NLS-1$
			recording.start();
			ControlPanelView view = TestSupport.workbench().getView();
			answerDumpDialog(file);
			// TestSupport.recording updates the model first, so the recording just started is
			// found.
			new DumpRecordingHandler().execute(view, new StructuredSelection(TestSupport.recording(jvmModel, "dumped"))); //$NON-NLS-1$
			assertDumped(file);
		}
	}

	@Test
	void dumpDefaultRecordingWritesIt() throws Exception {
		TestSupport.localJvm();
		File file = m_dir.resolve("default.jfr").toFile(); //$NON-NLS-1$
		// The answer is registered before the command so that the dump dialog the command opens
		// gets the path.
		answerDumpDialog(file);
		TestSupport.workbench().getView().getViewer().setSelection(StructuredSelection.EMPTY);
		TestSupport.workbench().runCommand(new DumpDefaultRecordingHandler());
		assertDumped(file);
	}

	@Test
	void cancellingTheWaitingJobByItsRecordingStopsAndDumpsIt() throws Exception {
		JvmModel jvmModel = TestSupport.localJvm();
		File file = m_dir.resolve("cancelled.jfr").toFile(); //$NON-NLS-1$
		try (Recording recording = new Recording()) {
			recording.setName("cancelled"); //$NON-NLS-1$
			// A one-hour duration means the recording can only end within the test through the
			// cancel below.
			recording.setDuration(Duration.ofHours(1));
			recording.start();
			IRecordingDescriptor descriptor = TestSupport.recording(jvmModel, "cancelled"); //$NON-NLS-1$
			// The client-side file name is where the waiting job is expected to dump the
			// recording.
			jvmModel.setClientSideProperty(descriptor, JvmModel.CLIENT_SIDE_FILENAME, file.getPath());
			Job job = new WaitForRecordingCompletedJob(TestSupport.workbench().getView().getSite().getWorkbenchWindow(),
					jvmModel, descriptor);
			job.schedule();
			// The cancel is sent only once the job is running, so it reaches a job that is already
			// waiting.
			TestSupport.spinUntil(() -> job.getState() == Job.RUNNING);
			// Cancels the jobs whose family is the descriptor; the waiting job must then stop the
			// recording and dump it to the file.
			Job.getJobManager().cancel(descriptor);
			assertDumped(file);
			assertEquals(RecordingState.STOPPED, jvmModel.getUpdatedRecording(descriptor).getState());
		}
	}
}
