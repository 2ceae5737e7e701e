/*
 * Wizard page that shows a template's options in a check-box tree, grouped by event path, and asks
 * for the file to export the checked ones to. The set of checked elements is the tree's only
 * source of check state: the listener updates the set, then refreshes the viewer so the provider
 * redraws from it. The file text is validated on every change, stored in the dialog settings when
 * there are any, and read back from them the next time the page is built. The wizard reads the
 * results through the two getters after the page has been built.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmEventProperties;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Export page: the template's options in a tree with check boxes, all checked at first, and the
 * file to write the checked ones to. The file is remembered in the dialog settings.
 */
public class JRTExportWizardPage extends WizardPage {
	/**
	 * Dialog settings key under which the last file text is saved and restored.
	 */
	private static final String EXPORT_FILE = "exportFile"; //$NON-NLS-1$

	private final RecordingTemplate m_template;
	/**
	 * Holds both event elements and option elements; an element is checked exactly when it is in
	 * this set.
	 */
	private final Set<PathElement> m_checked = new HashSet<PathElement>();
	private Text m_fileText;
	/**
	 * Rebuilt from the trimmed text on each change; null until the control is created.
	 */
	private File m_exportFile;

	/**
	 * @param template the template to export options from.
	 * @param serverProperties the options that the JVM knows.
	 */
	public JRTExportWizardPage(RecordingTemplate template, JvmEventProperties serverProperties) {
		super("jrtExportWizardPage"); //$NON-NLS-1$
		m_template = template;
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(Messages.JRT_EXPORT_WIZARD_PAGE_TITLE);
		setDescription(Messages.JRT_EXPORT_WIZARD_PAGE_DESCRIPTION);
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns: label, file text and browse button; the tree spans all three.
		container.setLayout(new GridLayout(3, false));

		final CheckboxTreeViewer viewer = new CheckboxTreeViewer(container, SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		viewer.setContentProvider(PathElement.CONTENT_PROVIDER);
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((PathElement) element).getName();
			}
		});
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return m_checked.contains(element);
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking an event changes all of its options too, and the refresh
				// redraws them from the set.
				setChecked((PathElement) event.getElement(), event.getChecked());
				viewer.refresh();
			}
		});
		// Every element is added to the set before the input is set, so the tree first shows
		// everything checked.
		PathElement[] events = PathElement.createTree(m_template);
		for (PathElement event : events) {
			setChecked(event, true);
		}
		viewer.setInput(events);

		Label fileLabel = new Label(container, SWT.NONE);
		fileLabel.setText(Messages.LABEL_FILENAME_TEXT);
		m_fileText = new Text(container, SWT.BORDER);
		m_fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button browseButton = new Button(container, SWT.NONE);
		browseButton.setText(Messages.BUTTON_BROWSE_TEXT);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(new String[] {"*." + ImportExportToolkit.STRIPPED_RECORDING_TEMPLATE_FILE_EXTENSION}); //$NON-NLS-1$
				String file = dialog.open();
				if (file != null) {
					m_fileText.setText(file);
				}
			}
		});
		m_fileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (getDialogSettings() != null) {
					getDialogSettings().put(EXPORT_FILE, m_fileText.getText());
				}
				updatePageComplete();
			}
		});
		// With no saved file, the default is in the user's home folder: the default name, then the
		// template's name, then the extension.
		String file = getDialogSettings() != null ? getDialogSettings().get(EXPORT_FILE) : null;
		m_fileText.setText(file != null ? file : new File(System.getProperty("user.home"), //$NON-NLS-1$
				ImportExportToolkit.RECORDING_TEMPLATE_DEFAULT_FILE_NAME + m_template.getName()
						+ ImportExportToolkit.RECORDING_TEMPLATE_FILE_EXTENSION).getPath());
		updatePageComplete();
		setControl(container);
	}

	/**
	 * Recurses to every descendant; checking a single option leaves its event unchanged.
	 */
	private void setChecked(PathElement element, boolean checked) {
		if (checked) {
			m_checked.add(element);
		} else {
			m_checked.remove(element);
		}
		for (PathElement child : element.getChildren()) {
			setChecked(child, checked);
		}
	}

	private void updatePageComplete() {
		String file = m_fileText.getText().trim();
		m_exportFile = new File(file);
		// Only text that is empty after trimming blocks the page, for example three spaces; the
		// path is not checked for existence.
		boolean hasFile = file.length() > 0;
		setErrorMessage(hasFile ? null : Messages.JRT_EXPORT_WIZARD_PAGE_NO_FILE_ERROR_MSG);
		setPageComplete(hasFile);
	}

	/**
	 * @return the checked elements: event paths and options.
	 */
	public Collection<PathElement> getExportedItems() {
		// Returns a copy, so callers cannot change the page's check state; its order follows the
		// hash set and is not stable.
		return new ArrayList<PathElement>(m_checked);
	}

	public File getExportFile() {
		return m_exportFile;
	}
}
