/* Stand-in for the tool's UI library: the label provider of a field viewer, formatting each column with its field. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;

import java.util.Objects;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Labels the cells of a viewer whose content provider is an
 * {@link AbstractFieldTreeContentProvider}: column i shows the row's value at
 * <code>fields[i].INDEX</code> as formatted by that field, with the field's tooltip, and the first
 * column has the image of the wrapped label provider.
 */
public class FieldLabelProvider extends CellLabelProvider {
	private final Field[] m_fields;
	private final ILabelProvider m_wrapped;
	private ColumnViewer m_viewer;

	/**
	 * @param fields the fields of the columns, in column order.
	 * @param wrapped the provider of the images of the first column.
	 */
	public FieldLabelProvider(Field[] fields, ILabelProvider wrapped) {
		m_fields = fields.clone();
		m_wrapped = wrapped;
	}

	@Override
	protected void initialize(ColumnViewer viewer, ViewerColumn column) {
		super.initialize(viewer, column);
		m_viewer = viewer;
		final Control control = viewer.getControl();
		control.addListener(SWT.MouseMove, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String tooltip = getTooltip(new Point(event.x, event.y));
				if (!Objects.equals(tooltip, control.getToolTipText())) {
					control.setToolTipText(tooltip);
				}
			}
		});
	}

	@Override
	public void update(ViewerCell cell) {
		int column = cell.getColumnIndex();
		Object element = cell.getElement();
		cell.setText(column < m_fields.length ? m_fields[column].formatObject(getValue(element, column)) : ""); //$NON-NLS-1$
		cell.setImage(column == 0 ? m_wrapped.getImage(element) : null);
	}

	@Override
	public void dispose() {
		m_wrapped.dispose();
		super.dispose();
	}

	private String getTooltip(Point point) {
		ViewerCell cell = m_viewer.getCell(point);
		if (cell == null || cell.getColumnIndex() >= m_fields.length) {
			return null;
		}
		return m_fields[cell.getColumnIndex()].getTooltip(getValue(cell.getElement(), cell.getColumnIndex()));
	}

	private Object getValue(Object element, int column) {
		Object[] values = ((AbstractFieldTreeContentProvider) m_viewer.getContentProvider()).getColumnObject(element);
		int index = m_fields[column].INDEX;
		return index < values.length ? values[index] : null;
	}
}
