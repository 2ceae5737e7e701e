package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;

/**
 * A leaf of the option tree: one option of a template, named by its key.
 */
public class Property extends PathElement {
	private final RecordingOption m_option;

	public Property(RecordingOption option) {
		// The name is the last dot-separated segment of the key path: "jdk.ThreadSleep.threshold"
		// gives "threshold", and a path without a dot gives the whole path.
		super(option.getFullKeyPath().substring(option.getFullKeyPath().lastIndexOf('.') + 1),
				option.getFullKeyPath());
		m_option = option;
	}

	public RecordingOption getOption() {
		return m_option;
	}
}
