package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.common.persistence.ISettingFetcher;
import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.common.persistence.Setting;

/**
 * A class that wraps the persistence part of a recording property, so that
 * the persistence details are not exposed to the rest of the CP code.
 */
public final class RecordingOption implements Comparable<RecordingOption> {
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$

	private Setting m_setting;

	static {
		// Registered once when the class is loaded, so the persistence layer can read the Setting
		// without a public getter.
		PersistenceToolkit.registerFetcher(RecordingOption.class, new
				ISettingFetcher<RecordingOption>() {
					@Override
					public Setting getSetting(RecordingOption recordingProperty) {
						return recordingProperty.m_setting;
					}
				});
	}

	/**
	 * Creates a new empty RecordingOption.
	 */
	public RecordingOption() {
		m_setting = new Setting("option"); //$NON-NLS-1$
	}

	/**
	 * Sets the key for this recording property (including the path).
	 *
	 * @param key the full key to set.
	 */
	public void setFullKeyPath(String key) {
		m_setting.setChildObject(KEY, key);
	}

	/**
	 * Sets the value for this recording property.
	 *
	 * @param value the value to set for this recording property.
	 */
	public void setValue(String value) {
		m_setting.setChildObject(VALUE, value);
	}

	/**
	 * @return value for recording property.
	 */
	public String getValue() {
		return (String)m_setting.getChildObject(VALUE, String.class);
	}

	/**
	 * @return key for recording options, including the path, and excluding the value. An example would be:
	 * "com.oracle.jdk.ObjectAllocationInNewTLAB.enabled".
	 */
	public String getFullKeyPath() {
		return (String)m_setting.getChildObject(KEY, String.class);
	}

	@Override
	public int hashCode() {
		// Equality and hashing use only the key path; options with the same key but different
		// values are equal.
		return getFullKeyPath().hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof RecordingOption) {
			return getFullKeyPath().equals(((RecordingOption) object).getFullKeyPath());
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(RecordingOption o) {
		// The arguments are swapped, so the order is descending by key path.
		return o.getFullKeyPath().compareTo(getFullKeyPath());
	}

	@Override
	public String toString() {
		return m_setting.toString();
	}

}
