package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a recording template's options as a tree of event paths with the options and their
 * values as leaves. When editable, a value is edited in place.
 */
public class RecordingTemplatePart {
	private RecordingTemplate m_template;
	private boolean m_editable;
	private TreeViewer m_viewer;

	/**
	 * @param page the wizard page that shows the part.
	 * @param service the flight recorder service of the JVM that the template is for.
	 * @param template the template to show.
	 * @param editable whether the option values can be edited.
	 */
	public RecordingTemplatePart(WizardPage page, IFlightRecorderService service, RecordingTemplate template,
			boolean editable) {
		m_template = template;
		m_editable = editable;
	}

	public void setEditable(boolean editable) {
		m_editable = editable;
	}

	public Control createControl(Composite parent) {
		m_viewer = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		m_viewer.getTree().setHeaderVisible(true);
		m_viewer.setContentProvider(PathElement.CONTENT_PROVIDER);

		TreeViewerColumn nameColumn = new TreeViewerColumn(m_viewer, SWT.NONE);
		nameColumn.getColumn().setText(Messages.COLUMN_OPTION_TEXT);
		nameColumn.getColumn().setWidth(280);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PathElement) element).getName();
			}
		});

		TreeViewerColumn valueColumn = new TreeViewerColumn(m_viewer, SWT.NONE);
		valueColumn.getColumn().setText(Messages.COLUMN_VALUE_TEXT);
		valueColumn.getColumn().setWidth(120);
		valueColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Inner path elements carry no option and show an empty value cell.
				return element instanceof Property ? ((Property) element).getOption().getValue() : ""; //$NON-NLS-1$
			}
		});
		// One text editor serves every row, since getCellEditor returns it for any element.
		final CellEditor editor = new TextCellEditor(m_viewer.getTree());
		valueColumn.setEditingSupport(new EditingSupport(m_viewer) {
			@Override
			protected boolean canEdit(Object element) {
				// The flag is read on each edit, so setEditable takes effect without rebuilding
				// the control. Only leaves may be edited, which lets getValue and setValue cast to
				// Property.
				return m_editable && element instanceof Property;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				return editor;
			}

			@Override
			protected Object getValue(Object element) {
				return ((Property) element).getOption().getValue();
			}

			@Override
			protected void setValue(Object element, Object value) {
				((Property) element).getOption().setValue((String) value);
				// Changing the option does not repaint the row; this update makes the value column
				// show the new value.
				m_viewer.update(element, null);
			}
		});
		// Shows the template given to the constructor or to an earlier setInput, now that the
		// viewer exists.
		setInput(m_template);
		return m_viewer.getControl();
	}

	/**
	 * Shows another template, or the same one again after its options changed.
	 *
	 * @param template the template to show.
	 */
	public void setInput(RecordingTemplate template) {
		m_template = template;
		// Before createControl there is no viewer; the template is kept and shown once the control
		// is created.
		if (m_viewer != null) {
			// The tree is rebuilt on each call, so options added or removed since the last call
			// show up.
			m_viewer.setInput(PathElement.createTree(template));
		}
	}
}
