/* Stand-in for the tool's UI library: names the fields of a class from a resource bundle. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;

import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Toolkit for fields.
 */
public final class FieldToolkit {

	private FieldToolkit() {
	}

	/**
	 * Gives every public static Field of a class the name that the resource bundle has under the
	 * name of the constant, e.g. <code>FIELD_NAME=Name</code>. A constant missing from the
	 * bundle is named by the constant's name.
	 *
	 * @param bundleName the base name of the properties resource bundle.
	 * @param clazz the class declaring the fields.
	 */
	public static void initializeFields(String bundleName, Class<?> clazz) {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader());
		for (java.lang.reflect.Field constant : clazz.getFields()) {
			int modifiers = constant.getModifiers();
			if (Modifier.isStatic(modifiers) && Field.class.isAssignableFrom(constant.getType())) {
				try {
					Field field = (Field) constant.get(null);
					if (field != null) {
						String key = constant.getName();
						field.setName(bundle.containsKey(key) ? bundle.getString(key) : key);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
