/*
 * Lets the user rename and describe the repository's active recording template on a wizard page,
 * editing a working copy rather than the active template itself. Typing in each field writes
 * straight into that copy, and each name change is checked against the repository to set the
 * page's error message and completeness. When the wizard finishes, the copy is committed.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.common.persistence.PersistenceToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;
import com.lansatra.mc.ui.wizards.IPerformFinishable;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public final class SaveWizardDialog extends WizardPage implements
		IPerformFinishable {
	/**
	 * Working copy taken once at construction. Both text fields write into it, and nothing reaches
	 * the original until performFinish commits it.
	 */
	private final RecordingTemplate m_template;
	/**
	 * Consulted only for the name check, on each change to the name field.
	 */
	private final TemplateRecordingRepository m_repository;

	protected SaveWizardDialog(TemplateRecordingRepository repository) {
		super("saveRecordingTemplate"); //$NON-NLS-1$
		m_repository = repository;
		m_template = (RecordingTemplate) PersistenceToolkit
				.createWorkingCopy(repository.getActive());
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(Messages.SAVE_TEMPLATE_WIZARD_PAGE_TITLE);
		setDescription(Messages.SAVE_TEMPLATE_WIZARD_PAGE_DESCRIPTION);
		Composite container = new Composite(parent, SWT.NULL);
		// Two columns put each label and its field on one row: name in the first row, description
		// in the second.
		container.setLayout(new GridLayout(2, false));

		GridData gd1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label nameLabel = createNameLabel(container);
		nameLabel.setLayoutData(gd1);

		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
		Text nameText = createNameText(container);
		nameText.setLayoutData(gd2);

		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, false, false);
		Label descriptionLabel = createDescriptionLabel(container);
		descriptionLabel.setLayoutData(gd3);

		// Only the description field grabs both directions, so it takes the extra space when the
		// dialog grows; the name field grows only horizontally.
		GridData gd4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		Text descriptionText = createDescriptionText(container);
		descriptionText.setLayoutData(gd4);

		// WizardPage requires setControl; the wizard uses this container as the page's content.
		setControl(container);
	}

	private Text createDescriptionText(Composite parent) {
		final Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		// The text is set before the listener is added, so filling the field does not write the
		// description back into the copy.
		text.setText(m_template.getDescription());
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				m_template.setDescription(text.getText());
			}
		});
		return text;
	}

	private Label createDescriptionLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.LABEL_DESCRIPTION_TEXT);
		return label;
	}

	private Text createNameText(Composite parent) {
		final Text text = new Text(parent, SWT.BORDER);
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				m_template.setName(text.getText());
				// The name is checked against the repository when it is filled in and on every
				// keystroke. A name that is not allowed shows the duplicate-name error and keeps
				// Finish disabled until the user enters an accepted name.
				if (m_repository.isAllowedName(m_template.getName())) {
					setErrorMessage(null);
					setPageComplete(true);
				} else {
					setErrorMessage(
							Messages.SAVE_TEMPLATE_WIZARD_PAGE_DUPLICATE_ERROR_MSG);
					setPageComplete(false);
				}
			}
		});
		// This comes after addModifyListener so that filling in the starting name triggers the
		// name check through the listener.
		text.setText(m_template.getName());
		return text;
	}

	private Label createNameLabel(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.LABEL_NAME_TEXT);
		return label;
	}

	@Override
	public boolean performFinish() {
		// Commit applies the working copy's edited name and description. Finish always reports
		// success, and the name is checked only in the name field.
		PersistenceToolkit.commit(m_template);
		return true;
	}
}
