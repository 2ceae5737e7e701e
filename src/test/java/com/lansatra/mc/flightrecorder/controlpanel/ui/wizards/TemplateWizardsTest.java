/*
 * Drives the template wizards and buttons in real SWT dialogs. A test registers onNextShell
 * callbacks to fill in and close the next dialog, and the blocking open call on the following line
 * returns only after that dialog closes. The tests export a template to a file and import it back,
 * import a template from the JVM's own list, reset an edited clone to its original, and save a
 * template under a new name.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.button;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.click;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.onNextShell;
import static com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.flightrecorder.controlpanel.ui.TestSupport;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmEventProperties;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.TemplateRecordingRepository;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.ui.misc.OnePageWizardDialog;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateWizardsTest {
	/**
	 * JUnit creates a fresh temporary directory for each test and injects it here.
	 */
	@TempDir
	Path m_dir;

	private static RecordingOption option(String path, String value) {
		RecordingOption option = new RecordingOption();
		option.setFullKeyPath(path);
		option.setValue(value);
		return option;
	}

	/**
	 * Three options across two events, so that unchecking FileRead during export leaves two.
	 */
	private static RecordingTemplate template(String name) {
		RecordingTemplate template = new RecordingTemplate();
		template.setName(name);
		template.setModifiable(true);
		template.setOption(option("jdk.ThreadSleep.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(option("jdk.ThreadSleep.threshold", "20 ms")); //$NON-NLS-1$ //$NON-NLS-2$
		template.setOption(option("jdk.FileRead.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		return template;
	}

	@Test
	void exportedOptionsComeBackThroughTheFileImport() throws Exception {
		Shell shell = TestSupport.workbench().getShell();
		IFlightRecorderService service = TestSupport.localJvm().getFlightRecorderService();
		RecordingTemplate template = template("exported"); //$NON-NLS-1$
		File file = m_dir.resolve("exported.jrt").toFile(); //$NON-NLS-1$
		// The callback is registered before the wizard opens, because the call below does not
		// return until the dialog is closed.
		onNextShell(dialog -> {
			text(dialog, Messages.LABEL_FILENAME_TEXT).setText(file.getPath());
			Tree tree = TestSupport.find(dialog, Tree.class, 0);
			// The test takes the first tree item to be FileRead.
			TreeItem fileRead = tree.getItem(0);
			fileRead.setChecked(false);
			// In SWT, setChecked does not notify listeners, so a Selection event with detail CHECK
			// is sent by hand to let the page see the change.
			Event event = new Event();
			event.item = fileRead;
			event.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, event);
			click(button(dialog, "Finish")); //$NON-NLS-1$
		});
		assertTrue(ImportExportTemplateWizardToolkit.openExportFileTemplateWizard(shell, template,
				new JvmEventProperties(service)));

		onNextShell(dialog -> {
			text(dialog, Messages.LABEL_FILENAME_TEXT).setText(file.getPath());
			((ImportFileTemplateWizardPage) ((WizardDialog) dialog.getData()).getCurrentPage()).updateView();
			click(button(dialog, "OK")); //$NON-NLS-1$
		});
		RecordingTemplate imported = ImportExportTemplateWizardToolkit.openImportFileTemplateWizard(shell, service);
		// FileRead was unchecked at export time, so it is removed from the original before the two
		// templates are compared.
		template.removeOption(option("jdk.FileRead.enabled", null)); //$NON-NLS-1$
		assertEquals(template.getProperties(), imported.getProperties());
		assertEquals("exported", imported.getName()); //$NON-NLS-1$
	}

	@Test
	void serverTemplateIsChosenAmongTheJvmsTemplates() throws Exception {
		onNextShell(dialog -> {
			// The combo is expected to list at least one of the JVM's own templates.
			assertTrue(TestSupport.find(dialog, Combo.class, 0).getItemCount() > 0);
			click(button(dialog, "OK")); //$NON-NLS-1$
		});
		RecordingTemplate imported = ImportExportTemplateWizardToolkit.openImportServerTemplateWizard(
				TestSupport.workbench().getShell(), TestSupport.localJvm().getFlightRecorderService());
		assertNotNull(imported.findOption("jdk.ThreadSleep.threshold")); //$NON-NLS-1$
	}

	@Test
	void resetBringsBackTheOriginalOptions() throws Exception {
		Shell shell = new Shell(TestSupport.workbench().getShell());
		IFlightRecorderService service = TestSupport.localJvm().getFlightRecorderService();
		RecordingTemplate original = template("original"); //$NON-NLS-1$
		RecordingTemplate edited = original.createClone();
		// The part edits the clone. The button toolkit receives both the clone and the original,
		// so that reset can copy the original's options back into the clone.
		RecordingTemplatePart part = new RecordingTemplatePart(null, service, edited, true);
		part.createControl(shell);
		new ImportExportTemplateButtonToolkit(shell, service, edited, original, part).createButtonContainer(shell, true);
		// The changes are made after the controls are built, so reset has to undo an edited value
		// and an added option.
		edited.findOption("jdk.ThreadSleep.threshold").setValue("1 s"); //$NON-NLS-1$ //$NON-NLS-2$
		edited.setOption(option("jdk.CPULoad.enabled", "true")); //$NON-NLS-1$ //$NON-NLS-2$

		click(button(shell, Messages.BUTTON_RESET_TEXT));
		assertEquals(original.getProperties(), edited.getProperties());
		shell.dispose();
	}

	@Test
	void saveRefusesANameInUseAndRenamesOnlyOnFinish() {
		TemplateRecordingRepository repository = new TemplateRecordingRepository();
		RecordingTemplate active = template("taken"); //$NON-NLS-1$
		// The active template and another saved one share the name "taken", so the save page is
		// expected to open with the duplicate-name error and OK disabled.
		repository.add(template("taken"), true); //$NON-NLS-1$
		repository.add(active, true);
		repository.setActive(active);
		onNextShell(dialog -> {
			WizardDialog wizard = (WizardDialog) dialog.getData();
			assertEquals(Messages.SAVE_TEMPLATE_WIZARD_PAGE_DUPLICATE_ERROR_MSG, wizard.getCurrentPage().getErrorMessage());
			assertFalse(button(dialog, "OK").isEnabled()); //$NON-NLS-1$
			Text name = text(dialog, Messages.LABEL_NAME_TEXT);
			name.setText("free"); //$NON-NLS-1$
			assertTrue(button(dialog, "OK").isEnabled()); //$NON-NLS-1$
			name.setText("taken"); //$NON-NLS-1$
			assertEquals(Messages.SAVE_TEMPLATE_WIZARD_PAGE_DUPLICATE_ERROR_MSG, wizard.getCurrentPage().getErrorMessage());
			assertFalse(button(dialog, "OK").isEnabled()); //$NON-NLS-1$
			name.setText("renamed"); //$NON-NLS-1$
			// The new name is not applied while the dialog is open; it is applied only when OK is
			// pressed.
			assertEquals("taken", active.getName()); //$NON-NLS-1$
			click(button(dialog, "OK")); //$NON-NLS-1$
		});
		assertEquals(Window.OK,
				new OnePageWizardDialog(TestSupport.workbench().getShell(), new SaveWizardDialog(repository)).open());
		assertEquals("renamed", active.getName()); //$NON-NLS-1$
		// Saving under a new name is expected to keep the template's three options.
		assertEquals(3, active.getOptions().size());
	}
}
