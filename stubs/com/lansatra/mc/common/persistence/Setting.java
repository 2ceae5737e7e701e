/* Stand-in for the tool's persistence library: a named set of child values that PersistenceToolkit saves and loads. Written from its callers in the plug-in. */
package com.lansatra.mc.common.persistence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The persistent state of an object: child values by key. A child value is a String, Boolean,
 * Integer, Long, an object with a registered {@link ISettingFetcher}, or a List of those.
 */
public final class Setting {
	private final String m_name;
	private final Map<String, Object> m_children = new LinkedHashMap<String, Object>();

	/**
	 * @param name the name of the setting, e.g. the kind of object that holds it.
	 */
	public Setting(String name) {
		m_name = name;
	}

	/**
	 * Sets a child value.
	 *
	 * @param key the key.
	 * @param value the value, or <code>null</code> to remove the child.
	 */
	public synchronized void setChildObject(String key, Object value) {
		if (value == null) {
			m_children.remove(key);
		} else {
			m_children.put(key, value);
		}
	}

	/**
	 * @param key the key.
	 * @param type the class of the value.
	 * @return the child value, or <code>null</code> if there is none.
	 */
	public synchronized Object getChildObject(String key, Class<?> type) {
		return m_children.get(key);
	}

	/**
	 * Returns a child value. For a List type this is the list held by the setting, so changes to
	 * it are changes to the setting; an empty list is created and stored when there is none.
	 *
	 * @param key the key.
	 * @param type the type of the value.
	 * @return the child value, or <code>null</code> if there is none and it is not a List.
	 */
	public synchronized Object getChildObject(String key, Type type) {
		Object value = m_children.get(key);
		if (value == null && List.class.isAssignableFrom(type.getRawType())) {
			value = new ArrayList<Object>();
			m_children.put(key, value);
		}
		return value;
	}

	synchronized Map<String, Object> getChildren() {
		return new LinkedHashMap<String, Object>(m_children);
	}

	synchronized void replaceChildren(Map<String, Object> children) {
		m_children.clear();
		m_children.putAll(children);
	}

	@Override
	public synchronized String toString() {
		return m_name + m_children;
	}
}
