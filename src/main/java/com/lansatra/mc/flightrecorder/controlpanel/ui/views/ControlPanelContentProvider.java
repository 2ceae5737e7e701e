/*
 * Turns a JvmRepository into a two-level tree for the control panel table. JVM connections form
 * the top rows and their recording descriptors sit beneath them. Each row is an Object array
 * indexed by the static fields. getRowElements starts a fresh child-to-parent map for each new
 * input, and getRowChildren fills it as each JVM's recordings are listed. Recording rows and the
 * time conversion look their JVM up in that map, so a recording's columns can be built only after
 * its parent's children have been fetched.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.views;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmRepository;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.rjmx.subscription.IMBeanHelperService;
import com.lansatra.mc.ui.fields.AbstractFieldTreeContentProvider;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.NumberField;
import com.lansatra.mc.ui.model.fields.StringField;
import com.lansatra.mc.ui.model.fields.TimeField;
import com.lansatra.mc.ui.model.fields.TimeSpanField;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * This class should translate between the entities in the data model and the
 * values (columns) in the view/table.
 * 
 */
public class ControlPanelContentProvider extends AbstractFieldTreeContentProvider {

	/**
	 * Symbol returned in place of a duration or time remaining for continuous recordings.
	 */
	private static final char CONTINUOUS = '\u221E';

	/**
	 * Each field below receives the next id in declaration order, so FIELD_NAME gets 0 and
	 * FIELD_IDENTIFIER 5, and the counter ends at 6, the size of every row array.
	 */
	private static int FIELD_COUNTER = 0;

	public static final Field FIELD_NAME = new StringField(FIELD_COUNTER++);
	public static final Field FIELD_STATE = new StateField(FIELD_COUNTER++); // Special "StateField" for recording descriptor state
	public static final Field FIELD_START_TIME = new TimeField(FIELD_COUNTER++);
	public static final Field FIELD_DURATION = new TimeSpanField(FIELD_COUNTER++);
	public static final Field FIELD_TIME_REMAINING = new TimeSpanField(FIELD_COUNTER++);
	public static final Field FIELD_IDENTIFIER = new NumberField(FIELD_COUNTER++);

	/**
	 * Listed in id order; ControlPanelView passes this array to its superclass as the view's
	 * columns.
	 */
	static final Field[] FIELD_PROTOTYPES = new Field[] {FIELD_NAME, FIELD_STATE, FIELD_START_TIME, FIELD_DURATION, FIELD_TIME_REMAINING, FIELD_IDENTIFIER};

	// Initialize the fields from the resource bundle
	static {
		FieldToolkit.initializeFields("com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.fields", ControlPanelContentProvider.class);

		// Set column widths and default visibility
		FIELD_NAME.setWidthWeight(150);
		// Every column except name and time remaining is explicitly hidden here.
		FIELD_STATE.setWidthWeight(50);
		FIELD_STATE.setVisible(false);
		FIELD_START_TIME.setWidthWeight(75);
		FIELD_START_TIME.setVisible(false);
		FIELD_DURATION.setWidthWeight(50);
		FIELD_DURATION.setVisible(false);
		FIELD_TIME_REMAINING.setWidthWeight(50);
		FIELD_IDENTIFIER.setWidthWeight(50);
		FIELD_IDENTIFIER.setVisible(false);
	}

	/**
	 * Maps each listed recording to its JVM. It is null until getRowElements runs and is replaced
	 * on each new input.
	 */
	private Map<IRecordingDescriptor, JvmModel> m_childToParentMap;

	/**
	 * With assertions disabled, an element that is neither type yields an empty row instead of
	 * failing.
	 */
	public Object[] getColumnObject(Object object) {
		if (object instanceof JvmModel) {
			return getJvmModelColumnObjects((JvmModel) object);
		} else if (object instanceof IRecordingDescriptor) {
			return getRecordingDescriptorColumnObjects((IRecordingDescriptor) object);
		}
		assert false;
		return new Object[0];
	}

	/**
	 * Represent a JvmModel as a row
	 */
	private Object[] getJvmModelColumnObjects(JvmModel jvmModel) {
		// All six slots are filled below, so a JVM row only ever shows its name.
		Object[] result = new Object[FIELD_COUNTER];
		result[FIELD_NAME.INDEX] = jvmModel.getConnectionHandle().getDescriptor().getName();
		if (!jvmModel.isConnected()) {
			// NLS.bind substitutes the connection name into the disconnected-server message.
			result[FIELD_NAME.INDEX] = NLS.bind(Messages.LABEL_RECORDING_SERVER_DISCONNECTED, result[FIELD_NAME.INDEX]);
		}
		// Very marginal use of other Fields, and always empty
		result[FIELD_STATE.INDEX] = "";
		result[FIELD_START_TIME.INDEX] = "";
		result[FIELD_DURATION.INDEX] = "";
		result[FIELD_TIME_REMAINING.INDEX] = "";
		result[FIELD_IDENTIFIER.INDEX] = "";
		return result;
	}

	/**
	 * Represent an IRecordingDescriptor as a row
	 */
	private Object[] getRecordingDescriptorColumnObjects(IRecordingDescriptor recording) {
		// The parent JVM's connection state, not the recording's own state, decides which layout
		// is used.
		if (m_childToParentMap.get(recording).isConnected()) {
			return getConnectedRecordingDescriptorColumnObjects(recording);
		} else {
			return getDisconnectedRecordingDescriptorColumnObjects(recording);
		}
	}

	/**
	 * The state column gets the raw RecordingState, which StateField turns into a name and a
	 * tooltip.
	 */
	private Object[] getConnectedRecordingDescriptorColumnObjects(IRecordingDescriptor recording) {
		Object[] result = new Object[FIELD_COUNTER];
		result[FIELD_NAME.INDEX] = recording.getName();
		result[FIELD_STATE.INDEX] = recording.getState();
		result[FIELD_START_TIME.INDEX] = getRecordingDescriptorStartTime(recording);
		result[FIELD_DURATION.INDEX] = getRecordingDescriptorDuration(recording);
		result[FIELD_TIME_REMAINING.INDEX] = getRecordingDescriptorTimeRemaining(recording);
		result[FIELD_IDENTIFIER.INDEX] = recording.getId();
		return result;
	}

	/**
	 * State and time remaining become fixed messages; StateField recognises the unknown-state
	 * message and shows it as is.
	 */
	private Object[] getDisconnectedRecordingDescriptorColumnObjects(IRecordingDescriptor recording) {
		Object[] result = new Object[FIELD_COUNTER];
		result[FIELD_NAME.INDEX] = recording.getName();
		result[FIELD_STATE.INDEX] = Messages.RECORDING_STATE_UNKNOWN;
		result[FIELD_START_TIME.INDEX] = getRecordingDescriptorStartTime(recording);
		result[FIELD_DURATION.INDEX] = getRecordingDescriptorDuration(recording);
		result[FIELD_TIME_REMAINING.INDEX] = Messages.RECORDING_DESCRIPTOR_TIME_LEFT_UNKNOWN;
		result[FIELD_IDENTIFIER.INDEX] = recording.getId();
		return result;
	}

	private Object getRecordingDescriptorStartTime(IRecordingDescriptor recording) {
		Date startTime = recording.getStartTime();
		if (startTime != null) {
			// The result is a boxed long adjusted by getServerTimeAsLocalTime; a recording with no
			// start time gets an empty cell.
			return getServerTimeAsLocalTime(recording, startTime.getTime());
		}
		return "";
	}

	private Object getRecordingDescriptorDuration(IRecordingDescriptor recording) {
		// Continuous recordings show the symbol whatever getDuration reports.
		if (recording.isContinuous()) {
			return CONTINUOUS;
		}

		long duration = recording.getDuration();
		// A negative duration means the length is not known
		if (duration < 0) {
			return "";
		}
		return duration;
	}

	private Object getRecordingDescriptorTimeRemaining(IRecordingDescriptor recording) {
		if (recording.isContinuous()) {
			return CONTINUOUS;
			// Show 0 when the recording is finished rather than its end time
		} else if (recording.getState() == IRecordingDescriptor.RecordingState.STOPPED) {
			return 0L;
		} else {
			return calculateTimeRemaining(recording);
		}
	}

	/**
	 * This method should only be called on recordings that are NOT continuous or already stopped.
	 */
	private Object calculateTimeRemaining(IRecordingDescriptor recording) {
		Date startTime = recording.getStartTime();
		long duration = recording.getDuration();

		// Example: start 10,000 ms, duration 60,000 and an unchanged conversion give an end of
		// 70,000. At a current time of 40,300 that leaves 29,700, which rounds to 30,000. A
		// recording past its end gives 0 rather than a negative value.
		if (startTime != null && duration >= 0) {
			long endTime = getServerTimeAsLocalTime(recording, startTime.getTime() + duration);
			return round(Math.max(endTime - System.currentTimeMillis(), 0));
		}
		return Messages.RECORDING_DESCRIPTOR_TIME_LEFT_UNKNOWN;
	}

	@SuppressWarnings("boxing")
	private long getServerTimeAsLocalTime(IRecordingDescriptor recording, long time) {
		IMBeanHelperService service = ((JvmModel) getRowParent(recording)).getConnectionHandle().getService(
				IMBeanHelperService.class);
		// Subtracts the value reported by getApproximateServerTime(0); if the JVM's connection
		// offers no such service, the time is returned unchanged.
		return service != null ? time - service.getApproximateServerTime(0) : time;
	}

	/**
	 * Rounds milliseconds to the nearest whole second.
	 */
	@SuppressWarnings("boxing")
	private Object round(long l) {
		// The input from calculateTimeRemaining is never negative. For example, 1,499 gives 1,000
		// and 1,500 gives 2,000.
		long modulo = l % 1000;
		if (modulo < 500) {
			return l - modulo;
		} else {
			return l + (1000 - modulo);
		}
	}

	public Object[] getRowElements(Object inputElement) {
		if (inputElement instanceof JvmRepository) {
			// A new map drops recording-to-JVM pairs left from the previous input.
			m_childToParentMap = new HashMap<>();
			return ((JvmRepository) inputElement).getJvmModels().toArray();
		} else {
			assert false;
			return new Object[0];
		}
	}

	/**
	 * Retrieves the parent of the (leaf in the) object we are dealing with
	 */
	public Object getRowParent(Object element) {
		// Returns null for JVM rows and for recordings not yet registered by getRowChildren.
		return m_childToParentMap.get(element);
	}

	/**
	 * Retrieves any children of the object
	 * 
	 * @return the recordings of a JvmModel, otherwise an empty array.
	 */
	protected Object[] getRowChildren(Object parentElement) {
		if (parentElement instanceof JvmModel) {
			JvmModel jvmModel = (JvmModel) parentElement;
			List<IRecordingDescriptor> recordings = jvmModel.getRecordings();
			for (IRecordingDescriptor recording : recordings) {
				// A recording listed again simply overwrites its previous entry.
				m_childToParentMap.put(recording, jvmModel);
			}
			return recordings.toArray(new IRecordingDescriptor[recordings.size()]);
		}
		assert false;
		return new Object[0];
	}

	/**
	 * Used when expanding the row, to see if it has any children.
	 */
	protected boolean hasRowChildren(Object element) {
		if (element instanceof JvmModel) {
			return hasRecordings((JvmModel) element);
		}
		// Recordings are always leaves.
		assert (element instanceof IRecordingDescriptor);
		return false;
	}

	private boolean hasRecordings(JvmModel jvmModel) {
		// Queries the JVM's recordings directly and does not touch the child-to-parent map.
		if (jvmModel.getRecordings().size() > 0) {
			return true;
		}
		return false;
	}
}
