/*
 * Checks the JVM repository and its models against the JVM that runs the tests. Each test starts
 * flight recordings in this process through jdk.jfr and then reads them back through the local JVM
 * model. One test expects removing the local descriptor to drop the model and disconnect it.
 * Another expects adding an unreachable address to fail with an IOException that names the host
 * and port, and the last follows a recording descriptor from running through stopped to closed.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import jdk.jfr.Recording;

import org.junit.jupiter.api.Test;

class JvmRepositoryTest {

	@Test
	void addsThisJvmWithItsRecordingsAndRemovesIt() throws IOException {
		// Try-with-resources closes the recording when the test ends, so it does not stay visible
		// to later tests that share this JVM.
		try (Recording recording = new Recording()) {
			recording.setName("listed"); //$NON-NLS-1$
			recording.start();
			JvmModel jvmModel = TestSupport.localJvm();
			assertTrue(jvmModel.isConnected());
			assertNotNull(TestSupport.recording(jvmModel, "listed")); //$NON-NLS-1$

			JvmRepository repository = ControlPanel.getDefault().getJvmRepository();
			// The model fetched earlier is kept, so after removal the test can check both that the
			// lookup returns null and that the old model reports itself disconnected.
			repository.remove(Arrays.asList(ConnectionDescriptor.LOCAL_JVM));
			assertNull(repository.getJvmModel(ConnectionDescriptor.LOCAL_JVM));
			assertFalse(jvmModel.isConnected());
		}
	}

	@Test
	void unreachableJvmIsNamedInTheError() throws IOException {
		int port;
		// Binding port 0 lets the system pick a free port, and the socket is closed again at once,
		// so nothing listens on that port when the repository tries to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ConnectionDescriptor unreachable = new ConnectionDescriptor("localhost", port); //$NON-NLS-1$
		TestSupport.workbench();
		JvmRepository repository = ControlPanel.getDefault().getJvmRepository();
		IOException e = assertThrows(IOException.class, () -> repository.add(Arrays.asList(unreachable)));
		// The second argument is the failure message, so a mismatch shows the actual error text.
		assertTrue(e.getMessage().contains("localhost:" + port), e.getMessage()); //$NON-NLS-1$
		assertNull(repository.getJvmModel(unreachable));
	}

	@Test
	void updatedRecordingFollowsItsStateUntilClosed() throws IOException {
		JvmModel jvmModel = TestSupport.localJvm();
		IRecordingDescriptor running;
		try (Recording recording = new Recording()) {
			recording.setName("followed"); //$NON-NLS-1$
			recording.start();
			running = TestSupport.recording(jvmModel, "followed"); //$NON-NLS-1$
			assertEquals(IRecordingDescriptor.RecordingState.RUNNING, running.getState());
			recording.stop();
			// The test expects the refreshed descriptor to be equal to the old one while carrying
			// the new STOPPED state.
			IRecordingDescriptor stopped = jvmModel.getUpdatedRecording(running);
			assertEquals(running, stopped);
			assertEquals(IRecordingDescriptor.RecordingState.STOPPED, stopped.getState());
		}
		// The try block has closed the recording, so it no longer exists in the JVM and the update
		// is expected to return null.
		assertNull(jvmModel.getUpdatedRecording(running));
	}
}
