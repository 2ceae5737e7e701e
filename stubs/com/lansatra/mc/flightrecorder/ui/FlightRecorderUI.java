/* Stand-in for the tool's flight recorder UI plug-in: its preference on opening the control panel. Written from its callers in the plug-in. */
package com.lansatra.mc.flightrecorder.ui;

/**
 * The flight recorder UI plug-in, holding its preferences.
 */
public final class FlightRecorderUI {
	private static final String OPEN_CONTROL_PANEL_ON_RECORDING_START = "com.lansatra.mc.flightrecorder.openControlPanelOnRecordingStart"; //$NON-NLS-1$
	private static final FlightRecorderUI PLUGIN = new FlightRecorderUI();

	private FlightRecorderUI() {
	}

	/**
	 * @return the plug-in.
	 */
	public static FlightRecorderUI getDefault() {
		return PLUGIN;
	}

	/**
	 * @return <code>true</code> unless the system property
	 *         <code>com.lansatra.mc.flightrecorder.openControlPanelOnRecordingStart</code> is
	 *         "false".
	 */
	public boolean openControlPanelOnRecordingStart() {
		return !"false".equalsIgnoreCase(System.getProperty(OPEN_CONTROL_PANEL_ON_RECORDING_START)); //$NON-NLS-1$
	}
}
