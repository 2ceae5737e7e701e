/* Stand-in for the tool's UI library: the content provider of a field tree, giving rows and their column values. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.fields;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * A tree content provider whose elements are rows: a subclass gives the rows and, through
 * {@link #getColumnObject(Object)}, the value of each column of a row, indexed by
 * {@link com.lansatra.mc.ui.model.fields.Field#INDEX}.
 */
public abstract class AbstractFieldTreeContentProvider implements ITreeContentProvider {

	/**
	 * @param inputElement the input of the viewer.
	 * @return the top level rows.
	 */
	public abstract Object[] getRowElements(Object inputElement);

	/**
	 * @param parentElement a row.
	 * @return the child rows of the row; none by default.
	 */
	protected Object[] getRowChildren(Object parentElement) {
		return new Object[0];
	}

	/**
	 * @param element a row.
	 * @return the parent row, or <code>null</code> if not known; <code>null</code> by default.
	 */
	public Object getRowParent(Object element) {
		return null;
	}

	/**
	 * @param element a row.
	 * @return <code>true</code> if the row has child rows.
	 */
	protected boolean hasRowChildren(Object element) {
		return getRowChildren(element).length > 0;
	}

	/**
	 * @param element a row.
	 * @return the values of the row, indexed by the fields' INDEX.
	 */
	public abstract Object[] getColumnObject(Object element);

	@Override
	public Object[] getElements(Object inputElement) {
		return getRowElements(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return getRowChildren(parentElement);
	}

	@Override
	public Object getParent(Object element) {
		return getRowParent(element);
	}

	@Override
	public boolean hasChildren(Object element) {
		return hasRowChildren(element);
	}
}
