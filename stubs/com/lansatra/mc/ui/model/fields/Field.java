/* Stand-in for the tool's UI library: a column of a field viewer, formatting its cell values. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.model.fields;

/**
 * A column of a field viewer: its name, width weight and visibility, and how a value in it is
 * shown. {@link #INDEX} is the position of the column's value in a row.
 */
public class Field {
	/**
	 * The index of this field's value in the row arrays of the content provider.
	 */
	public final int INDEX;

	private String m_name = ""; //$NON-NLS-1$
	private int m_widthWeight = 100;
	private boolean m_visible = true;

	/**
	 * @param index the index of this field's value in a row.
	 */
	public Field(int index) {
		INDEX = index;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * @param widthWeight the share of the width of the viewer that the column takes.
	 */
	public void setWidthWeight(int widthWeight) {
		m_widthWeight = widthWeight;
	}

	public int getWidthWeight() {
		return m_widthWeight;
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	public boolean isVisible() {
		return m_visible;
	}

	/**
	 * @param object a value of this field.
	 * @return the text shown for the value.
	 */
	public String formatObject(Object object) {
		return defaultFormat(object);
	}

	/**
	 * @param object a value of this field.
	 * @return the tooltip for the value, or <code>null</code> for none.
	 */
	public String getTooltip(Object object) {
		return null;
	}

	/**
	 * @param object a value.
	 * @return "" for <code>null</code>, else the value's toString().
	 */
	protected String defaultFormat(Object object) {
		return object == null ? "" : object.toString(); //$NON-NLS-1$
	}
}
