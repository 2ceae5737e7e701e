/*
 * Tests the persistence of recording templates. Without the user's template file, the factory
 * gives non-empty default templates. A template added to the control panel's repository and saved
 * is read back by a fresh factory as the last entry. A template saved from the start wizard's save
 * button stays in the file even when the wizard is then cancelled.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui;

import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.button;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.click;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.onNextShell;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lansatra.mc.flightrecorder.controlpanel.ui.actions.ShowWizardAction;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TemplateRepositoryFactoryTest {

	/**
	 * Runs after each test so a saved template cannot show up among the next test's templates.
	 */
	@AfterEach
	void removeUserFile() {
		TemplateRepositoryFactory.getRecordingTemplateFile().delete();
	}

	@Test
	void savedTemplatesComeBackFromTheUserFileAndDefaultsWithoutIt() throws IOException {
		TestSupport.workbench();
		// Also called up front, since an earlier run may have left the file behind and the
		// defaults are only read without it.
		removeUserFile();
		List<RecordingTemplate> defaults = TemplateRepositoryFactory.create().getAllTemplates();
		assertFalse(defaults.isEmpty());
		assertFalse(defaults.get(0).getOptions().isEmpty());

		TemplateRecordingRepository repository = ControlPanel.getDefault().getTemplateRepository();
		RecordingTemplate template = new RecordingTemplate();
		template.setName("mine"); //$NON-NLS-1$
		template.setDescription("saved"); //$NON-NLS-1$
		template.setModifiable(true);
		RecordingOption option = new RecordingOption();
		option.setFullKeyPath("jdk.FileRead.threshold"); //$NON-NLS-1$
		option.setValue("10 ms"); //$NON-NLS-1$
		template.setOption(option);
		repository.add(template, true);
		try {
			ControlPanel.getDefault().saveTemplateRepository();
			List<RecordingTemplate> loaded = TemplateRepositoryFactory.create().getAllTemplates();
			// The file holds every template of the repository, so the counts match, and the added
			// template comes back last because it was added last.
			assertEquals(repository.getAllTemplates().size(), loaded.size());
			RecordingTemplate mine = loaded.get(loaded.size() - 1);
			assertEquals("mine", mine.getName()); //$NON-NLS-1$
			assertEquals("saved", mine.getDescription()); //$NON-NLS-1$
			assertEquals(template.getProperties(), mine.getProperties());
		} finally {
			// Removed in finally because the control panel and its repository are shared by all
			// tests; the file itself goes in removeUserFile.
			repository.remove(template);
		}
	}

	@Test
	void templateSavedInTheStartWizardIsOfferedAfterARestart() throws IOException {
		JvmModel jvmModel = TestSupport.localJvm();
		// The inner handler is registered before the save button is clicked, so it catches the
		// save dialog that the click opens; it names the copy and presses OK.
		onNextShell(wizard -> {
			onNextShell(save -> {
				text(save, Messages.LABEL_NAME_TEXT).setText("saved in wizard"); //$NON-NLS-1$
				click(button(save, "OK")); //$NON-NLS-1$
			});
			click(button(wizard, Messages.BUTTON_SAVE_TEMPLATE_TEXT));
			// After a save, the page chooses the saved copy, so the combo shows its name.
			assertEquals("saved in wizard", TestSupport.find(wizard, Combo.class, 0).getText()); //$NON-NLS-1$
			// Cancelling the wizard does not undo the save, because the template file was already
			// written when OK was pressed in the save dialog.
			click(button(wizard, "Cancel")); //$NON-NLS-1$
		});
		new ShowWizardAction(jvmModel, TestSupport.workbench().getView().getSite().getWorkbenchWindow()).run();
		// A fresh factory reads the user file as a restart would.
		List<RecordingTemplate> loaded = TemplateRepositoryFactory.create().getAllTemplates();
		assertEquals("saved in wizard", loaded.get(loaded.size() - 1).getName()); //$NON-NLS-1$
	}
}
