/*
 * Holds the plug-in's user-visible texts as public static strings, which NLS fills in once, when
 * the class is first loaded, from the properties bundle named below. Each field is matched to the
 * property key of the same name, so a field and its key must be renamed together. Texts with
 * placeholders are filled in later with NLS.bind, which replaces {0}, {1} and so on with its
 * arguments.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's translated texts, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, resolved on the class path like a resource bundle and given without
	 * the .properties suffix.
	 */
	private static final String BUNDLE_NAME = "com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.messages"; //$NON-NLS-1$

	public static String BUTTON_BROWSE_TEXT;
	public static String BUTTON_EXPORT_FILE_TEXT;
	public static String BUTTON_IMPORT_FILE_TEXT;
	public static String BUTTON_IMPORT_SERVER_TEXT;
	public static String BUTTON_RESET_TEXT;
	public static String BUTTON_SAVE_TEMPLATE_TEXT;
	public static String COLUMN_OPTION_TEXT;
	public static String COLUMN_VALUE_TEXT;
	public static String CONNECTION_DESCRIPTOR_JOB_SUCCESS_MSG;
	public static String DUMP_DEFAULT_RECORDING_ERROR_MSG;
	public static String DUMP_DEFAULT_RECORDING_ERROR_TITLE;
	public static String DUMP_DEFAULT_RECORDING_JOB_NAME;
	public static String DUMP_DEFAULT_RECORDING_JOB_SUCCESS_MSG;
	/**
	 * Bound with the recording's name as its one argument when the dump dialog opens.
	 */
	public static String DUMP_RECORDING_DIALOG_MESSAGE;
	public static String DUMP_RECORDING_DIALOG_TITLE;
	/**
	 * Title of the error dialog shown when opening the recording stream or writing the file fails.
	 */
	public static String DUMP_RECORDING_JOB_ERROR_TITLE;
	/**
	 * Bound with the recording's name to give the dump job its name.
	 */
	public static String DUMP_RECORDING_JOB_NAME;
	/**
	 * Bound with two arguments: the recording's name first, then the destination file.
	 */
	public static String DUMP_RECORDING_JOB_SUCCESS_MSG;
	public static String FILE_ALL_DESCRIPTION;
	public static String FILE_RECORDING_DESCRIPTION;
	public static String IMPORT_EXPORT_TOOLKIT_COULD_NOT_EXPORT_DIALOG_MESSAGE;
	public static String IMPORT_EXPORT_TOOLKIT_COULD_NOT_EXPORT_DIALOG_TITLE;
	public static String IMPORT_EXPORT_TOOLKIT_UNSUPPORTED_TEMPLATE_FILE_ERROR_MSG;
	public static String IMPORT_EXPORT_TOOLKIT_WRONG_TEMPLATE_FILE_VERSION_ERROR_MSG;
	public static String IMPORT_FILE_TEMPLATE_WIZARD_PAGE_DESCRIPTION;
	public static String IMPORT_FILE_TEMPLATE_WIZARD_PAGE_ERROR_DIALOG_TITLE;
	public static String IMPORT_FILE_TEMPLATE_WIZARD_PAGE_TITLE;
	public static String IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_DESCRIPTION;
	public static String IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_PROBLEM_IMPORTING_SERVER_TEMPLATE_ERROR_MSG;
	public static String IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_TITLE;
	public static String JRT_EXPORT_WIZARD_PAGE_DESCRIPTION;
	public static String JRT_EXPORT_WIZARD_PAGE_NO_FILE_ERROR_MSG;
	public static String JRT_EXPORT_WIZARD_PAGE_TITLE;
	public static String LABEL_CONTINUOUS_RECORDING_TEXT;
	public static String LABEL_DESCRIPTION_TEXT;
	public static String LABEL_DURATION_TEXT;
	public static String LABEL_FILENAME_TEXT;
	public static String LABEL_FIXED_RECORDING_TEXT;
	public static String LABEL_MAX_AGE_TEXT;
	public static String LABEL_MAX_SIZE_TEXT;
	public static String LABEL_NAME_TEXT;
	public static String LABEL_RECORDING_SERVER_DISCONNECTED;
	public static String LABEL_SERVER_TEMPLATE;
	public static String LABEL_TEMPLATE_TEXT;
	public static String NO_CONNECTION_ESTABLISHED_ERROR_MSG;
	public static String NO_FLIGHT_RECORDER_SERVICE_FOUND_ERROR_MSG;
	public static String NO_SUPPORT_FOR_FLIGHT_RECORDER_INFO_MSG;
	public static String OPEN_FLIGHT_RECORDER_JOB_NAME;
	public static String OPEN_FLIGHT_RECORDER_VIEW_ERROR_TITLE;
	public static String RECORDING_DESCRIPTOR_TIME_LEFT_UNKNOWN;
	public static String RECORDING_STATE_CREATED;
	public static String RECORDING_STATE_CREATED_DESCRIPTION;
	public static String RECORDING_STATE_RUNNING;
	public static String RECORDING_STATE_RUNNING_DESCRIPTION;
	public static String RECORDING_STATE_STOPPED;
	public static String RECORDING_STATE_STOPPED_DESCRIPTION;
	public static String RECORDING_STATE_STOPPING;
	public static String RECORDING_STATE_STOPPING_DESCRIPTION;
	public static String RECORDING_STATE_UNKNOWN;
	public static String RECORDING_STATE_UNKNOWN_DESCRIPTION;
	public static String RECORDING_TEMPLATE_COPY_NAME;
	public static String RECORDING_TEMPLATE_LOADED_DESCRIPTION;
	public static String RECORDING_TEMPLATE_LOADED_NAME;
	public static String RECORDING_TEMPLATE_NOT_AVAILABLE_DESCRIPTION;
	public static String RECORDING_WIZARD_PAGE_DEFAULT_NAME;
	public static String RECORDING_WIZARD_PAGE_DESCRIPTION;
	public static String RECORDING_WIZARD_PAGE_NAME_ERROR_MSG;
	public static String RECORDING_WIZARD_PAGE_NUMBER_ERROR_MSG;
	public static String RECORDING_WIZARD_PAGE_TITLE;
	public static String SAVE_TEMPLATE_WIZARD_PAGE_DESCRIPTION;
	public static String SAVE_TEMPLATE_WIZARD_PAGE_DUPLICATE_ERROR_MSG;
	public static String SAVE_TEMPLATE_WIZARD_PAGE_TITLE;
	public static String START_FLIGHT_RECORDING_JOB_NAME;
	public static String START_FLIGHT_RECORDING_JOB_SUCCESS_MSG;
	/**
	 * Title of the dialog shown asynchronously when starting a recording throws.
	 */
	public static String START_RECORDING_JOB_ERROR_TITLE;
	/**
	 * Bound with the name given to the start job.
	 */
	public static String START_RECORDING_JOB_NAME;
	/**
	 * Bound with the name of the recording that the service started.
	 */
	public static String START_RECORDING_JOB_SUCCESS_MSG;
	public static String START_RECORDING_WIZARD_ACTION_TEXT;
	public static String STOP_RECORDING_MSG;
	public static String STOP_RECORDING_TITLE;
	public static String WAIT_FOR_RECORDING_COMPLETED_JOB_CLOSED_MSG;
	public static String WAIT_FOR_RECORDING_COMPLETED_JOB_SUCCESS_MSG;
	public static String WAIT_FOR_RECORDING_COMPLETED_JOB_UNAVAILABLE_ERROR_MSG;
	public static String WAIT_FOR_RECORDING_COMPLETED_JOB_UNAVAILABLE_FILENAME_MSG;

	static {
		// Runs once, on class load, so every field is filled before any code can read it; a key
		// missing from the bundle leaves its field with NLS's missing-message text rather than
		// null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that this holder of static texts is not instantiated by other classes.
	 */
	private Messages() {
	}
}
