/* Stand-in for the tool's UI library: a view showing a field viewer. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.views;

import com.lansatra.mc.ui.model.fields.Field;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * A view whose content is a viewer with a column per visible field.
 */
public abstract class FieldViewerPart extends ViewPart {
	private final Field[] m_fields;

	/**
	 * The viewer, set in {@link #createPartControl(Composite)}.
	 */
	protected Viewer m_viewer;

	/**
	 * @param fields all the fields of the view.
	 * @param id the id of the view.
	 * @param settings the view's dialog settings.
	 */
	protected FieldViewerPart(Field[] fields, String id, IDialogSettings settings) {
		m_fields = fields.clone();
	}

	/**
	 * @param parent the parent of the viewer's control.
	 * @return the new viewer showing {@link #getFields()}.
	 */
	protected abstract Viewer createViewer(Composite parent);

	/**
	 * Called once the viewer is created, when the view runs in a workbench. Does nothing by default.
	 */
	protected void initializePart() {
	}

	@Override
	public void createPartControl(Composite parent) {
		m_viewer = createViewer(parent);
		if (getSite() != null) {
			getSite().setSelectionProvider(m_viewer);
			if (getSite().getWorkbenchWindow() != null && getSite().getWorkbenchWindow().getWorkbench() != null) {
				initializePart();
			}
		}
	}

	@Override
	public void setFocus() {
		if (m_viewer != null) {
			Control control = m_viewer.getControl();
			if (control != null && !control.isDisposed()) {
				control.setFocus();
			}
		}
	}

	/**
	 * @return the viewer, or <code>null</code> before the part control is created.
	 */
	public Viewer getViewer() {
		return m_viewer;
	}

	/**
	 * @return the visible fields.
	 */
	public Field[] getFields() {
		List<Field> visible = new ArrayList<Field>();
		for (Field field : m_fields) {
			if (field.isVisible()) {
				visible.add(field);
			}
		}
		return visible.toArray(new Field[visible.size()]);
	}
}
