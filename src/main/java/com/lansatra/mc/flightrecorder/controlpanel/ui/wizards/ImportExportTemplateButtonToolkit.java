/*
 * Builds a one-column strip of buttons that let the user import a recording template from a file
 * or from the server, optionally export it, and reset it. Every button acts on one shared working
 * template and then hands that same instance back to the template viewer so it redraws. Imports
 * set the chosen template's options into the working template without clearing it first. Reset
 * empties the working template and rebuilds it from copies of the original template's options.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmEventProperties;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class ImportExportTemplateButtonToolkit {

	private Shell m_parentShell;
	private IFlightRecorderService m_flightRecorderService;
	/**
	 * Working template that imports and reset change in place; the viewer is always given this
	 * same instance again rather than a new one.
	 */
	private RecordingTemplate m_recordingTemplate;
	/**
	 * Baseline used only by reset; it is only read here, and its options are copied rather than
	 * shared with the working template.
	 */
	private RecordingTemplate m_originalTemplate;
	private RecordingTemplatePart m_recordingTemplateViewer;

	public ImportExportTemplateButtonToolkit(Shell parentShell,
			IFlightRecorderService flightRecorderService, RecordingTemplate recordingTemplate,
			RecordingTemplate originalTemplate, RecordingTemplatePart recordingTemplateViewer) {
		super();
		m_parentShell = parentShell;
		m_flightRecorderService = flightRecorderService;
		m_recordingTemplate = recordingTemplate;
		m_originalTemplate = originalTemplate;
		m_recordingTemplateViewer = recordingTemplateViewer;
	}

	/**
	 * Lays the buttons out top to bottom in one equal-width column with zero margins. Each control
	 * gets its own GridData because SWT layout data must not be shared between controls.
	 */
	public Control createButtonContainer(Composite parent, boolean includeExportButton) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Button importFileButton = createImportFileTemplateButton(container);
		importFileButton.setLayoutData(gd1);

		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Button importServerButton = createImportServerTemplateButton(container);
		importServerButton.setLayoutData(gd2);

		// When the caller passes false the export button is not created at all, rather than being
		// created and disabled.
		if (includeExportButton) {
			GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false);
			Button exportButton = createExportFileTemplateButton(container);
			exportButton.setLayoutData(gd3);
		}

		// An empty label acts as a spacer row, setting the reset button apart from the import and
		// export buttons above it.
		GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Label padLabel = new Label(container, SWT.NONE);
		padLabel.setLayoutData(gd4);

		GridData gd5 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Button clearButton = createResetTemplateButton(container);
		clearButton.setLayoutData(gd5);

		return container;
	}

	public Button createImportServerTemplateButton(Composite container) {
		Button button = new Button(container, SWT.NONE);
		button.setText(Messages.BUTTON_IMPORT_SERVER_TEXT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openImportServerTemplateWizard();
			}
		});
		return button;
	}

	public Button createExportFileTemplateButton(Composite container) {
		Button button = new Button(container, SWT.NONE);
		button.setText(Messages.BUTTON_EXPORT_FILE_TEXT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openExportFileTemplateWizard();
			}
		});
		return button;
	}

	public Button createImportFileTemplateButton(Composite container) {
		Button button = new Button(container, SWT.NONE);
		button.setText(Messages.BUTTON_IMPORT_FILE_TEXT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openImportFileTemplateWizard();
			}
		});
		return button;
	}

	public Button createResetTemplateButton(Composite parent) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(Messages.BUTTON_RESET_TEXT);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				resetRecordingTemplate();
			}
		});
		return button;
	}

	/**
	 * Empties the options collection returned by getOptions and refills it from the original
	 * template, so anything set by an import since then is dropped. Each option is copied first so
	 * that later edits to the working template cannot change the original's option objects.
	 */
	protected void resetRecordingTemplate() {
		m_recordingTemplate.getOptions().clear();
		for (RecordingOption origOption : m_originalTemplate.getOptions()) {
			m_recordingTemplate.setOption(copyOption(origOption));
		}
		m_recordingTemplateViewer.setInput(m_recordingTemplate);
	}

	/**
	 * Carries over only the full key path and the value; nothing else from the source option is
	 * set on the copy.
	 */
	private RecordingOption copyOption(RecordingOption option) {
		RecordingOption newOption = new RecordingOption();
		newOption.setFullKeyPath(option.getFullKeyPath());
		newOption.setValue(option.getValue());
		return newOption;
	}

	/**
	 * The boolean result of the export wizard is ignored here; a failed write is already reported
	 * by the wizard toolkit in an error dialog.
	 */
	private void openExportFileTemplateWizard() {
		ImportExportTemplateWizardToolkit.openExportFileTemplateWizard(
				m_parentShell,
				m_recordingTemplate,
				new JvmEventProperties(m_flightRecorderService));
	}

	private void openImportFileTemplateWizard() {
		RecordingTemplate fileTemplate = ImportExportTemplateWizardToolkit
				.openImportFileTemplateWizard(m_parentShell, m_flightRecorderService);
		// A null result means the dialog was not closed with OK, and the working template and
		// viewer are left untouched.
		if (fileTemplate != null) {
			updateRecordingTemplate(fileTemplate);
		}
	}

	private void openImportServerTemplateWizard() {
		RecordingTemplate serverTemplate = ImportExportTemplateWizardToolkit
				.openImportServerTemplateWizard(m_parentShell, m_flightRecorderService);
		if (serverTemplate != null) {
			updateRecordingTemplate(serverTemplate);
		}
	}

	/**
	 * Unlike reset, the current options are not cleared first, and each imported option object is
	 * set as it is instead of being copied.
	 */
	private void updateRecordingTemplate(RecordingTemplate template) {
		for (RecordingOption templateOption : template.getOptions()) {
			m_recordingTemplate.setOption(templateOption);
		}
		m_recordingTemplateViewer.setInput(m_recordingTemplate);
	}

}
