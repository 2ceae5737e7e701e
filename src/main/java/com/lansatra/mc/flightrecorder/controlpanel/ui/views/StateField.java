/*
 * Column field for recording state. formatObject maps a RecordingState to its display name and
 * getTooltip maps it to its description, both using static maps filled once when the class loads.
 * The unknown-state message that disconnected rows put in this column is shown as it is, with its
 * own description as the tooltip. Any other value is formatted by defaultFormat and has no
 * tooltip.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.views;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.ui.model.fields.StringField;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link StringField} that can translate recording state into various kinds of messages.
 */
public class StateField extends StringField {

	/**
	 * Covers four states; a state missing from the map falls through to the checks below.
	 */
	private static Map<IRecordingDescriptor.RecordingState, String> RECORDING_STATE_NAME = new HashMap<>();
	static {
		RECORDING_STATE_NAME.put(IRecordingDescriptor.RecordingState.CREATED, Messages.RECORDING_STATE_CREATED);
		RECORDING_STATE_NAME.put(IRecordingDescriptor.RecordingState.RUNNING, Messages.RECORDING_STATE_RUNNING);
		RECORDING_STATE_NAME.put(IRecordingDescriptor.RecordingState.STOPPING, Messages.RECORDING_STATE_STOPPING);
		RECORDING_STATE_NAME.put(IRecordingDescriptor.RecordingState.STOPPED, Messages.RECORDING_STATE_STOPPED);
	}
	
	private static Map<IRecordingDescriptor.RecordingState, String> RECORDING_STATE_DESCRIPTION = new HashMap<>();
	static {
		RECORDING_STATE_DESCRIPTION.put(IRecordingDescriptor.RecordingState.CREATED, Messages.RECORDING_STATE_CREATED_DESCRIPTION);
		RECORDING_STATE_DESCRIPTION.put(IRecordingDescriptor.RecordingState.RUNNING, Messages.RECORDING_STATE_RUNNING_DESCRIPTION);
		RECORDING_STATE_DESCRIPTION.put(IRecordingDescriptor.RecordingState.STOPPING, Messages.RECORDING_STATE_STOPPING_DESCRIPTION);
		RECORDING_STATE_DESCRIPTION.put(IRecordingDescriptor.RecordingState.STOPPED, Messages.RECORDING_STATE_STOPPED_DESCRIPTION);
	}
	
	public StateField(int id) {
		super(id);
	}

    @Override
	public String formatObject(Object object) {
        String name = RECORDING_STATE_NAME.get(object);
    	if (name != null) {
            return name;
        }
        // The unknown-state message is already display text, so it is returned unchanged rather
        // than reformatted.
        return object.equals(Messages.RECORDING_STATE_UNKNOWN) ? object.toString() : defaultFormat(object);
    }

    @Override
	public String getTooltip(Object object) {
        String toolTip = RECORDING_STATE_DESCRIPTION.get(object);
    	if (toolTip != null) {
			return toolTip;
		}
        // A null result means the cell has no tooltip.
        return object.equals(Messages.RECORDING_STATE_UNKNOWN) ? Messages.RECORDING_STATE_UNKNOWN_DESCRIPTION : null;
    }
}
