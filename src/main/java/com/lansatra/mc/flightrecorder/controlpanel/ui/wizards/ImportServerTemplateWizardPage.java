/*
 * Wizard page that lists the recording templates fetched from the server in a read-only drop-down
 * and previews the chosen one. Templates are fetched once while the choice control is built, keyed
 * by name, and their sorted names fill the combo. A selection, and the first update after the page
 * is built, look the template up by the combo's text and pass it to the base page's viewer.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.FlightRecorderException;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ImportServerTemplateWizardPage extends ImportTemplateWizardPage {

	/**
	 * Name-to-template map filled once in createTemplateChoice; the combo lists exactly its keys,
	 * which is what lets updateView look a template up by the combo text.
	 */
	private Map<String, RecordingTemplate> m_serverTemplates;
	private Combo m_templateCombo;

	public ImportServerTemplateWizardPage(IFlightRecorderService flightRecorderService) {
		super("importServerTemplateWizard", flightRecorderService); //$NON-NLS-1$
	}

	@Override
	protected String getWizardTitle() {
		return Messages.IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_TITLE;
	}

	@Override
	protected String getWizardDescription() {
		return Messages.IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_DESCRIPTION;
	}

	@Override
	protected Control createChoiceControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns place the label and the combo on one row, with only the combo taking up
		// extra width.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label fileLabel = createServerTemplateLabel(container);
		fileLabel.setLayoutData(gd1);

		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Control choice = createTemplateChoice(container);
		choice.setLayoutData(gd2);

		return container;
	}

	private Label createServerTemplateLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.LABEL_SERVER_TEMPLATE);
		return label;
	}

	protected Control createTemplateChoice(Composite parent) {
		// using drop-down style so ensure user has selected a server template, text is not editable
		m_templateCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		// set some minimum height on the drop down window
		m_templateCombo.setVisibleItemCount(20);
		// The combo must already exist at this point, because readTemplates takes its display to
		// report a failure.
		m_serverTemplates = readTemplates();
		setTemplateComboItems(m_templateCombo, m_serverTemplates);
		return m_templateCombo;
	}

	/**
	 * A template whose name was already seen replaces the earlier one, so each name appears once.
	 * If the server call throws, an error dialog is queued and an empty map is returned, which
	 * leaves the combo without items.
	 */
	private Map<String, RecordingTemplate> readTemplates() {
		Map<String, RecordingTemplate> serverTemplates = new HashMap<String, RecordingTemplate>();
		try {
			for (RecordingTemplate template : ImportExportToolkit
					.importServerTemplates(getFlightRecorderService())) {
				serverTemplates.put(template.getName(), template);
			}
		} catch (FlightRecorderException e) {
			// the page control is not set yet, so take the display from the combo
			DialogToolkit.showExceptionDialogAsync(
					m_templateCombo.getDisplay(),
					Messages.IMPORT_SERVER_TEMPLATE_WIZARD_PAGE_PROBLEM_IMPORTING_SERVER_TEMPLATE_ERROR_MSG,
					e);
		}
		return serverTemplates;
	}

	private void setTemplateComboItems(Combo templateCombo,
			Map<String, RecordingTemplate> serverTemplates) {
		// HashMap iteration order is not defined, so the names are sorted to give a stable
		// alphabetical list.
		String[] templateNames = serverTemplates.keySet().toArray(new String[serverTemplates.size()]);
		Arrays.sort(templateNames);
		templateCombo.setItems(templateNames);
	}

	@Override
	protected void hookListeners() {
		m_templateCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateView();
			}
		});

		// select first entry; the combo's selection event is not fired by this call
		if (m_serverTemplates.size() > 0) {
			m_templateCombo.select(0);
		}
	}

	@Override
	protected void updateView() {
		// A name that is not in the map yields null, which the base page turns into an empty
		// template.
		updateView(m_serverTemplates.get(m_templateCombo.getText()));
	}

}
