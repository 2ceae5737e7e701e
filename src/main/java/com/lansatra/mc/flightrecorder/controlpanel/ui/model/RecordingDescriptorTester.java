package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.core.RJMXPlugin;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;

import org.eclipse.core.expressions.PropertyTester;

public class RecordingDescriptorTester extends PropertyTester {

	/**
	 * Test the receiver to see if it an instance of IRecordingDescriptor. If so, test whether it is stopped,
	 * connected or in debug mode, according to the property and expectedValue.
	 *
	 * @param receiver the recording descriptor
	 * @param property the property to look for
	 * @param args args for the test
	 * @param expectedValue boolean indicating the expected result of the property test.
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof IRecordingDescriptor) {
			return testRecordingDescriptor((IRecordingDescriptor) receiver, property, expectedValue);
		}
		return false;
	}

	private boolean testRecordingDescriptor(IRecordingDescriptor recordingDescriptor, String property, Object expectedValue) {
		if (property.equals("isStopped")) {
			return checkStopped(expectedValue, recordingDescriptor);
		} else if (property.equals("isConnected")) {
			return checkConnected(expectedValue, recordingDescriptor);
		} else if (property.equals("isDebug")) {
			return checkDebug(expectedValue);
		}
		return false;
	}

	private boolean checkStopped(Object expectedValue, IRecordingDescriptor recordingDescriptor) {
		// expectedValue must be a Boolean; a string such as "true" never matches.
		return Boolean.valueOf(recordingDescriptor.getState() == IRecordingDescriptor.RecordingState.STOPPED).equals(expectedValue);
	}

	private boolean checkConnected(Object expectedValue, IRecordingDescriptor recordingDescriptor) {
		return Boolean.valueOf(isConnected(recordingDescriptor)).equals(expectedValue);
	}

	private boolean isConnected(IRecordingDescriptor recordingDescriptor) {
		// Connected only when the descriptor has at least one handle and every handle is
		// connected.
		IConnectionHandle[] handles = RJMXPlugin.getDefault().getConnectionManager().getConnections(
				recordingDescriptor.getConnectionDescriptor());
		for (IConnectionHandle handle : handles) {
			if (!handle.isConnected()) {
				return false;
			}
		}
		// With no handles the recording counts as not connected.
		return handles.length > 0;
	}

	private boolean checkDebug(Object expectedValue) {
		// Reads the system property "com.lansatra.mc.debug"; an unset property counts as false.
		return expectedValue.equals(Boolean.getBoolean("com.lansatra.mc.debug")); //$NON-NLS-1$
	}

}
