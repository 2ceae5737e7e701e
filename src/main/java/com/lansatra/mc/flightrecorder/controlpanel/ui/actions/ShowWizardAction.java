/*
 * Menu action that opens a one-page recording wizard for a JVM. Only when the user confirms with
 * OK does it build recording options and event settings from the page and schedule a
 * StartRecordingJob. The wizard page and the settings both use the JVM model's flight recorder
 * service, which may be null; in that case the recording gets an empty settings array.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.actions;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.jobs.StartRecordingJob;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.wizards.RecordingWizardPage;
import com.lansatra.mc.rjmx.flr.EventTypeSetting;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.flr.RecordingOptionsBuilder;
import com.lansatra.mc.ui.misc.OnePageWizardDialog;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An action that starts wizard and let user configure a recording session.
 */
public final class ShowWizardAction extends Action {

	/**
	 * Height and width bounds handed to the wizard dialog.
	 */
	private static final int DIALOG_MAX_HEIGHT = 700;

	private static final int DIALOG_MIN_HEIGHT = 600;

	private static final int DIALOG_MAX_WIDTH = 600;

	private static final int DIALOG_MIN_WIDTH = 500;

	private final JvmModel m_jvmModel;

	private final IWorkbenchWindow m_window;

	/**
	 * Creates the action for starting a new recording.
	 *
	 * @param jvmModel
	 * @param window
	 */
	public ShowWizardAction(JvmModel jvmModel, IWorkbenchWindow window) {
		super(Messages.START_RECORDING_WIZARD_ACTION_TEXT);
		setImageDescriptor(ControlPanel.getDefault().getMCImageDescriptor("FLR_on.gif")); //$NON-NLS-1$
		m_jvmModel = jvmModel;
		m_window = window;
	}

	/**
	 * Handles the command by opening a new wizard.
	 */
	@Override
	public void run() {
		RecordingWizardPage rp = new RecordingWizardPage(m_jvmModel.getFlightRecorderService());

		OnePageWizardDialog dialog = new OnePageWizardDialog(m_window.getShell(), rp);

		dialog.setWidthConstaint(DIALOG_MIN_WIDTH, DIALOG_MAX_WIDTH);
		dialog.setHeightConstraint(DIALOG_MIN_HEIGHT, DIALOG_MAX_HEIGHT);

		// Cancelling or closing the dialog starts nothing.
		if (dialog.open() == Window.OK) {
			startRecording(rp);
		}
	}

	/**
	 * Initiate start of a recording.
	 */
	private void startRecording(RecordingWizardPage rp) {
		RecordingOptionsBuilder builder = new RecordingOptionsBuilder().name(rp.getName());

		if (rp.isFixedRecording()) {
			// A fixed recording runs for the page's duration, is written to disk, and sets its
			// size and age limits explicitly to zero.
			builder.duration(rp.getDuration()).maxSize(0).maxAge(0).toDisk(true);
		} else {
			// Recording shall be continuous
			builder.duration(0);

			// -1 from the page means no limit was entered, so the builder keeps its own default
			// instead of receiving -1.
			if (rp.getMaxSize() != -1) {
				builder.maxSize(rp.getMaxSize());
			}

			if (rp.getMaxAge() != -1) {
				builder.maxAge(rp.getMaxAge());
			}
		}

		Map<?, ?> recordingOptions = builder.build();
		EventTypeSetting[] recordingSettings = buildRecordingSettings(rp);

		// The job is scheduled and runs asynchronously, so run returns before the recording
		// starts.
		StartRecordingJob sr = new StartRecordingJob(m_window, m_jvmModel, rp.getName(), recordingOptions,
				recordingSettings, rp.getPath());
		sr.schedule();
	}

	private EventTypeSetting[] buildRecordingSettings(RecordingWizardPage rp) {
		IFlightRecorderService flightRecorderService = m_jvmModel.getFlightRecorderService();
		if (flightRecorderService != null) {
			// The page's selected template is converted using the live service of this JVM.
			return rp.getTemplate().toRecordingSettings(flightRecorderService);
		} else {
			return new EventTypeSetting[0];
		}
	}
}
