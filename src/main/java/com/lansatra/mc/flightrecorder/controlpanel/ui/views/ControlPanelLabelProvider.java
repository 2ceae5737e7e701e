/*
 * Supplies the tree's icons. A JVM row shows the connect or disconnect image according to its
 * connection state. A recording shows the finished image when stopped and the running image
 * otherwise; any other object gets no image.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.views;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ControlPanelLabelProvider extends LabelProvider {

	public Image getImage(Object obj) {
		if (obj instanceof JvmModel) {
			return getJvmModelImage((JvmModel) obj);
		} else if (obj instanceof IRecordingDescriptor) {
			return getRecordingDescriptorImage((IRecordingDescriptor) obj);
		} else {
			return null;
		}
	}

	private Image getJvmModelImage(JvmModel jvmModel) {
		if (jvmModel.isConnected()) {
			return RJMXUIPlugin.getDefault().getImage("connect.gif"); //$NON-NLS-1$
		} else {
			return RJMXUIPlugin.getDefault().getImage("disconnect.gif"); //$NON-NLS-1$
		}
	}

	private Image getRecordingDescriptorImage(IRecordingDescriptor recording) {
		// Every state other than STOPPED, including STOPPING, gets the running image.
		if (recording.getState() == IRecordingDescriptor.RecordingState.STOPPED) {
			return ControlPanel.getDefault().getImage("FLR_finished.gif"); //$NON-NLS-1$
		} else {
			return ControlPanel.getDefault().getImage("FLR_on.gif"); //$NON-NLS-1$
		}
	}

}
