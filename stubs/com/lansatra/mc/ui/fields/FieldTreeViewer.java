/* Stand-in for the tool's UI library: a tree viewer with one column per field. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A tree viewer showing one column per visible field, the columns sharing the width of the tree
 * by the fields' width weights.
 */
public class FieldTreeViewer extends TreeViewer {
	private final Field[] m_fields;

	private FieldTreeViewer(Tree tree, Field[] fields) {
		super(tree);
		m_fields = fields;
	}

	/**
	 * Creates a viewer on a new multi selection, full row selection tree with a header.
	 *
	 * @param parent the parent of the tree.
	 * @param fields the fields; the visible ones become the columns.
	 * @return the viewer.
	 */
	public static FieldTreeViewer createWithStandardTree(Composite parent, Field[] fields) {
		List<Field> visible = new ArrayList<Field>();
		for (Field field : fields) {
			if (field.isVisible()) {
				visible.add(field);
			}
		}
		final Tree tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		for (Field field : visible) {
			new TreeColumn(tree, SWT.LEFT).setText(field.getName());
		}
		final Field[] columnFields = visible.toArray(new Field[visible.size()]);
		tree.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				layoutColumns(tree, columnFields);
			}
		});
		return new FieldTreeViewer(tree, columnFields);
	}

	/**
	 * @return the visible fields, in column order.
	 */
	public Field[] getFields() {
		return m_fields.clone();
	}

	private static void layoutColumns(Tree tree, Field[] fields) {
		int totalWeight = 0;
		for (Field field : fields) {
			totalWeight += Math.max(field.getWidthWeight(), 1);
		}
		int width = tree.getClientArea().width;
		TreeColumn[] columns = tree.getColumns();
		for (int i = 0; i < columns.length && i < fields.length; i++) {
			columns[i].setWidth(Math.max(width * Math.max(fields[i].getWidthWeight(), 1) / totalWeight, 20));
		}
	}
}
