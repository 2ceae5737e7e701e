package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.misc.OnePageWizardDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The start recording wizard page: the recording's name, fixed or continuous with its limits, the
 * file to dump a fixed recording to, and the template, chosen among those of the template
 * repository and edited in place.
 */
public class RecordingWizardPage extends WizardPage {
	/**
	 * In seconds. validate multiplies the field by 1000, so the default 60 becomes 60000 ms.
	 */
	private static final int DEFAULT_DURATION_SECONDS = 60;

	private final IFlightRecorderService m_service;
	private final TemplateRecordingRepository m_repository;
	/**
	 * The template as edited on the page. The chosen template is copied into it, so the chosen one
	 * changes only when saved.
	 */
	private final RecordingTemplate m_template = new RecordingTemplate();
	/**
	 * The chosen template as it was when chosen: what reset brings back.
	 */
	private final RecordingTemplate m_originalTemplate = new RecordingTemplate();
	private RecordingTemplatePart m_templatePart;
	private Text m_nameText;
	private Button m_fixedButton;
	private Text m_durationText;
	private Text m_maxSizeText;
	private Text m_maxAgeText;
	private Text m_pathText;
	private Combo m_templateCombo;
	private String m_name;
	private boolean m_fixed;
	private long m_duration;
	private long m_maxSize;
	private long m_maxAge;
	private String m_path;

	public RecordingWizardPage(IFlightRecorderService service) {
		super("recordingWizardPage"); //$NON-NLS-1$
		m_service = service;
		// The control panel's repository, which saveTemplateRepository writes out, so templates
		// added or made active here are seen outside this page.
		m_repository = ControlPanel.getDefault().getTemplateRepository();
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(Messages.RECORDING_WIZARD_PAGE_TITLE);
		setDescription(Messages.RECORDING_WIZARD_PAGE_DESCRIPTION);
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		// Each text's value is set before its modify listener is added, so validate does not run
		// while later fields are still unbuilt.
		m_nameText = createText(container, Messages.LABEL_NAME_TEXT, Messages.RECORDING_WIZARD_PAGE_DEFAULT_NAME);
		m_fixedButton = createRadioButton(container, Messages.LABEL_FIXED_RECORDING_TEXT);
		// Fixed is preselected. The continuous radio is not kept: m_fixed is just the fixed
		// button's selection.
		m_fixedButton.setSelection(true);
		m_durationText = createText(container, Messages.LABEL_DURATION_TEXT, String.valueOf(DEFAULT_DURATION_SECONDS));
		createRadioButton(container, Messages.LABEL_CONTINUOUS_RECORDING_TEXT);
		m_maxSizeText = createText(container, Messages.LABEL_MAX_SIZE_TEXT, ""); //$NON-NLS-1$
		m_maxAgeText = createText(container, Messages.LABEL_MAX_AGE_TEXT, ""); //$NON-NLS-1$
		m_pathText = createText(container, Messages.LABEL_FILENAME_TEXT, new File(System.getProperty("user.home"), //$NON-NLS-1$
				"recording." + ImportExportToolkit.FLIGHT_RECORDING_FILE_EXTENSION).getPath()); //$NON-NLS-1$

		new Label(container, SWT.NONE).setText(Messages.LABEL_TEMPLATE_TEXT);
		m_templateCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_templateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		m_templateCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo items come from getAllTemplates in the same order (see
				// chooseTemplate), so the selection index picks the matching template.
				chooseTemplate(m_repository.getAllTemplates().get(m_templateCombo.getSelectionIndex()));
			}
		});
		Button saveButton = new Button(container, SWT.NONE);
		saveButton.setText(Messages.BUTTON_SAVE_TEMPLATE_TEXT);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveTemplate();
			}
		});

		// The part edits m_template, the page's own copy, so the chosen template in the repository
		// changes only when saved.
		m_templatePart = new RecordingTemplatePart(this, m_service, m_template, true);
		m_templatePart.createControl(container).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		ImportExportTemplateButtonToolkit buttons = new ImportExportTemplateButtonToolkit(getShell(), m_service,
				m_template, m_originalTemplate, m_templatePart);
		buttons.createButtonContainer(container, true).setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		// With no active template the combo stays empty and the tree shows an empty template.
		RecordingTemplate active = m_repository.getActive();
		if (active != null) {
			// Must come after the part is created, because chooseTemplate sets the part's input
			// and fills the combo.
			chooseTemplate(active);
		}
		setControl(container);
		// Runs once so the getters hold the default values even if no field is ever changed.
		validate();
	}

	private Text createText(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value);
		// Spans the two grid columns after the label.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		return text;
	}

	private Button createRadioButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		// Spans all three columns, so each radio button sits on a row of its own.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
			}
		});
		return button;
	}

	/**
	 * Makes the template active and copies it into the edited template and the reset source.
	 */
	private void chooseTemplate(RecordingTemplate template) {
		m_repository.setActive(template);
		// Kept as the reset source, apart from the edited copy below.
		copyTemplate(template, m_originalTemplate);
		copyTemplate(template, m_template);
		List<RecordingTemplate> templates = m_repository.getAllTemplates();
		String[] names = new String[templates.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = templates.get(i).getName();
		}
		// Items are rebuilt on every choice, since saveTemplate may have added a template.
		m_templateCombo.setItems(names);
		m_templateCombo.select(templates.indexOf(template));
		// The same m_template object is set again so the tree is rebuilt from its new options.
		m_templatePart.setInput(m_template);
	}

	private static void copyTemplate(RecordingTemplate from, RecordingTemplate to) {
		to.setName(from.getName());
		to.setDescription(from.getDescription());
		// The list is cleared and refilled rather than replaced, because the part and the
		// import/export buttons hold m_template itself.
		to.getOptions().clear();
		// The options come from a clone, so the two templates never share option objects.
		to.getOptions().addAll(from.createClone().getOptions());
	}

	/**
	 * Saves a copy of the edited template under a new name, asked for in a dialog, and writes the
	 * templates to the user's template file. On cancel the copy is dropped.
	 */
	private void saveTemplate() {
		// Remembered so it can be made active again on cancel.
		RecordingTemplate chosen = m_repository.getActive();
		RecordingTemplate copy = m_template.createClone();
		copy.setModifiable(true);
		// The copy is added and made active before the dialog opens, because the dialog is given
		// only the repository.
		m_repository.add(copy, false);
		m_repository.setActive(copy);
		OnePageWizardDialog dialog = new OnePageWizardDialog(getShell(), new SaveWizardDialog(m_repository));
		if (dialog.open() == Window.OK) {
			m_repository.saveTemplate(copy);
			// Copies the saved template back into the page, so later edits again go to m_template
			// and not to the saved one.
			chooseTemplate(copy);
			try {
				ControlPanel.getDefault().saveTemplateRepository();
			} catch (IOException e) {
				DialogToolkit.showException(getShell(), Messages.SAVE_TEMPLATE_WIZARD_PAGE_TITLE, e.getMessage(), e);
			}
		} else {
			m_repository.remove(copy);
			m_repository.setActive(chosen);
		}
	}

	/**
	 * Reads the fields, which are gone once the wizard closes. The page is complete when the name
	 * is given and the numbers in use parse; the error message says what is wrong.
	 */
	private void validate() {
		m_name = m_nameText.getText().trim();
		m_fixed = m_fixedButton.getSelection();
		// A blank path becomes null, meaning no dump file.
		m_path = m_pathText.getText().trim().length() == 0 ? null : m_pathText.getText().trim();
		String error = m_name.length() == 0 ? Messages.RECORDING_WIZARD_PAGE_NAME_ERROR_MSG : null;
		try {
			// Duration may be blank only for a continuous recording. Units: seconds become
			// milliseconds, so "2" gives 2000.
			m_duration = getNumber(m_durationText, 1000, !m_fixed);
			// Megabytes become bytes: "10" gives 10485760. The first field that fails ends the
			// parsing, so later fields keep their earlier values.
			m_maxSize = getNumber(m_maxSizeText, 1024 * 1024, true);
			m_maxAge = getNumber(m_maxAgeText, 1000, true);
		} catch (NumberFormatException e) {
			// The name error takes precedence; only one message is shown at a time.
			error = error != null ? error : NLS.bind(Messages.RECORDING_WIZARD_PAGE_NUMBER_ERROR_MSG, e.getMessage());
		}
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * @return the number in the text times the unit, or -1 when an optional text is empty.
	 * @throws NumberFormatException naming the text when it is not a whole number.
	 */
	private static long getNumber(Text text, long unit, boolean optional) {
		String number = text.getText().trim();
		try {
			// Long.parseLong takes only whole numbers, so "1.5" or "10 s" fail. A blank field that
			// is not optional fails too.
			return optional && number.length() == 0 ? -1 : Long.parseLong(number) * unit;
		} catch (NumberFormatException e) {
			// The message is the untrimmed text of the field, which validate puts into the error
			// message.
			throw new NumberFormatException(text.getText());
		}
	}

	@Override
	public String getName() {
		// Returns the recording name, not the page name passed to super. It is null until validate
		// has run.
		return m_name;
	}

	public boolean isFixedRecording() {
		return m_fixed;
	}

	/**
	 * @return the duration in milliseconds.
	 */
	public long getDuration() {
		return m_duration;
	}

	/**
	 * @return the maximum size in bytes, or -1 when none is given.
	 */
	public long getMaxSize() {
		return m_maxSize;
	}

	/**
	 * @return the maximum age in milliseconds, or -1 when none is given.
	 */
	public long getMaxAge() {
		return m_maxAge;
	}

	/**
	 * @return the file to dump a fixed recording to, or <code>null</code> when none is given.
	 */
	public String getPath() {
		return m_path;
	}

	/**
	 * @return the template as edited on the page.
	 */
	public RecordingTemplate getTemplate() {
		return m_template;
	}
}
