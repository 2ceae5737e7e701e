/* Stand-in for the tool's UI library: a column of numbers. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.model.fields;

import java.text.NumberFormat;

/**
 * A field whose Number values are shown in the number format of the default locale.
 */
public class NumberField extends Field {

	public NumberField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		if (object instanceof Number) {
			return NumberFormat.getInstance().format(object);
		}
		return defaultFormat(object);
	}
}
