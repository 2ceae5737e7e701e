/*
 * Base for the import wizard pages: it stacks the subclass's choice control, a read-only
 * description box and a non-editable template viewer, and keeps the last two in step with the
 * template the subclass picks. Subclasses supply title, description and choice control, attach
 * listeners in hookListeners, and call updateView(RecordingTemplate) with their pick.
 * getRecordingTemplate returns the template shown last, which the import wizards return when the
 * dialog is closed with OK.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class ImportTemplateWizardPage extends WizardPage {
	
	private final IFlightRecorderService m_flightRecorderService;
	private final RecordingTemplatePart m_recordingTemplateViewer;
	
	/**
	 * Starts as an empty template and is only ever replaced by a non-null one, so
	 * getRecordingTemplate never returns null.
	 */
	private RecordingTemplate m_recordingTemplate;
	private Text m_descriptionText;
	
	public ImportTemplateWizardPage(String pageName, IFlightRecorderService flightRecorderService) {
		super(pageName);
		m_flightRecorderService = flightRecorderService;
		m_recordingTemplate = new RecordingTemplate();
		// The viewer object is created here, before the page has any widgets; its own control is
		// built later in createControl.
		m_recordingTemplateViewer = new RecordingTemplatePart(this, m_flightRecorderService, m_recordingTemplate, true);
		m_recordingTemplateViewer.setEditable(false);
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(getWizardTitle());
		setDescription(getWizardDescription());
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);

		/* parent composite widgets */
		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Control choiceControl = createChoiceControl(container);
		choiceControl.setLayoutData(gd1);
		
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		// A fixed height of 35 pixels keeps the description box small; longer text scrolls inside
		// it.
		gd2.heightHint = 35;
		m_descriptionText = createDescriptionText(container);
		m_descriptionText.setLayoutData( gd2 );

		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		Control serverProperties = m_recordingTemplateViewer.createControl(container);
		serverProperties.setLayoutData(gd3);

		// Listeners are hooked and the first update runs only after every widget exists, because
		// subclasses reach their own controls and updateView writes to the description box.
		setControl(container);
		
		hookListeners();
		updateView();
	}
	
	protected abstract String getWizardTitle();
	
	protected abstract String getWizardDescription();
	
	protected abstract Control createChoiceControl(Composite parent);
	
	protected void hookListeners() {}
	
	private Text createDescriptionText(Composite parent) {
		Text text = new Text( parent, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		text.setText(Messages.RECORDING_TEMPLATE_NOT_AVAILABLE_DESCRIPTION);
		return text;
	}

	protected abstract void updateView();
	
	/**
	 * Null, such as from an unreadable path or an unknown name, becomes an empty template so the
	 * description box and viewer always get an object.
	 */
	protected void updateView(RecordingTemplate rt) {
		if (rt == null) {
			rt = new RecordingTemplate();
		}
		m_recordingTemplate = rt;
		updateDescriptionLabel();
		m_recordingTemplateViewer.setInput(m_recordingTemplate);
	}
	
	private void updateDescriptionLabel() {
		String description = m_recordingTemplate.getDescription();
		// A null or empty description shows the not-available message instead; the tooltip repeats
		// the same text.
		if (description == null || description.length() == 0) {
			description = Messages.RECORDING_TEMPLATE_NOT_AVAILABLE_DESCRIPTION;
		}
		m_descriptionText.setText(description);
		m_descriptionText.setToolTipText(description);
	}
	
	protected IFlightRecorderService getFlightRecorderService() {
		return m_flightRecorderService;
	}
	
	public RecordingTemplate getRecordingTemplate() {
		return m_recordingTemplate;
	}

}
