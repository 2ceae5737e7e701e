/*
 * Wizard page that lets the user pick a recording template file and previews it with the viewer
 * built by the base page. The path can only come from a native file dialog, because the filename
 * field is disabled. Choosing a file stores its path in the field and calls updateView, which
 * parses the file and hands the result, or an empty template, to the base page for display.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.io.File;
import java.io.IOException;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportFileTemplateWizardPage extends ImportTemplateWizardPage {

	private static final String RECORDING_TEMPLATE_FILE_EXTENSION = "*.jrt"; //$NON-NLS-1$
	private static final String ALL_FILE_EXTENSION = "*"; //$NON-NLS-1$

	/**
	 * SWT pairs filter patterns with FILE_DESCRIPTIONS by index, so both arrays must keep the same
	 * order and length.
	 */
	private static final String[] FILE_EXTENSIONS = new String[] { RECORDING_TEMPLATE_FILE_EXTENSION,
			ALL_FILE_EXTENSION };

	private static final String[] FILE_DESCRIPTIONS = new String[] {
			NLS.bind(Messages.FILE_RECORDING_DESCRIPTION, RECORDING_TEMPLATE_FILE_EXTENSION),
			Messages.FILE_ALL_DESCRIPTION };

	private Text m_filenameText;
	private Button m_browseButton;

	public ImportFileTemplateWizardPage(IFlightRecorderService flightRecorderService) {
		super("importFileTemplateWizard", flightRecorderService); //$NON-NLS-1$
	}

	@Override
	protected String getWizardTitle() {
		return Messages.IMPORT_FILE_TEMPLATE_WIZARD_PAGE_TITLE;
	}

	@Override
	protected String getWizardDescription() {
		return Messages.IMPORT_FILE_TEMPLATE_WIZARD_PAGE_DESCRIPTION;
	}

	@Override
	protected Control createChoiceControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns put label, filename field and browse button on one row; only the field
		// takes up extra width.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label fileLabel = createFileLabel(container);
		fileLabel.setLayoutData(gd1);

		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		m_filenameText = createFilenameText(container);
		m_filenameText.setLayoutData(gd2);

		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, false, false);
		m_browseButton = createBrowseButton(container);
		m_browseButton.setLayoutData(gd3);

		return container;
	}

	private Label createFileLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.LABEL_FILENAME_TEXT);
		return label;
	}

	private Text createFilenameText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		// Disabled so the path is only ever filled in by the browse dialog, never typed.
		text.setEnabled(false);
		return text;
	}

	private Button createBrowseButton(Composite parent) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(Messages.BUTTON_BROWSE_TEXT);
		return button;
	}

	/**
	 * The base page calls this only after createChoiceControl has run, so the browse button
	 * already exists here.
	 */
	@Override
	protected void hookListeners() {
		m_browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ImportFileTemplateWizardPage.this.openFileDialog();
			}
		});
	}

	private void openFileDialog() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setFilterExtensions(FILE_EXTENSIONS);
		fileDialog.setFilterNames(FILE_DESCRIPTIONS);
		// A null result means the file dialog was cancelled; the previous path and preview stay as
		// they were.
		String filename = fileDialog.open();
		if (filename != null) {
			m_filenameText.setText(filename);
			updateView();
		}
	}

	@Override
	protected void updateView() {
		// Also runs once from the base page's createControl while the field is still empty; an
		// empty path names no existing file, so the page starts out showing an empty template.
		File file = new File(m_filenameText.getText());
		// Directories and missing paths take the else branch and show an empty template instead of
		// an error.
		if (file.exists() && file.isFile()) {
			try {
				// If importFile throws, updateView(RecordingTemplate) is skipped, so the
				// previously shown template stays in place while the error dialog is queued.
				updateView(ImportExportToolkit.importFile(file));
			} catch (IOException ioe) {
				// File could not be imported, report the problem to the user
				DialogToolkit.showExceptionDialogAsync(
						getControl().getDisplay(),
						Messages.IMPORT_FILE_TEMPLATE_WIZARD_PAGE_ERROR_DIALOG_TITLE,
						ioe);
			}
		} else {
			updateView(null);
		}
	}

}
