/* Stand-in for the tool's UI library: a column of text values. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.model.fields;

/**
 * A field whose values are shown as text.
 */
public class StringField extends Field {

	public StringField(int index) {
		super(index);
	}
}
