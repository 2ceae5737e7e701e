/*
 * Opens the single-page import and export wizards for recording templates and turns their results
 * into return values or an exported file. Each dialog is limited to between 500 and 700 pixels in
 * width and in height. The import methods hand back the template held by the page, or null when
 * the dialog is not closed with OK. The export method builds a reduced template from the items
 * chosen on the page and writes it to the chosen file.
 */
package com.lansatra.mc.flightrecorder.controlpanel.ui.wizards;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.ImportExportToolkit;
import com.lansatra.mc.flightrecorder.controlpanel.ui.messages.internal.Messages;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmEventProperties;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingOption;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingTemplate;
import com.lansatra.mc.rjmx.flr.IFlightRecorderService;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.misc.OnePageWizardDialog;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public final class ImportExportTemplateWizardToolkit {

	/**
	 * Pixel bounds applied to both the width and the height of all three dialogs.
	 */
	private static final int MAX_DIALOG_HEIGHT = 700;
	private static final int MIN_DIALOG_HEIGHT = 500;
	private static final int MAX_DIALOG_WIDTH = 700;
	private static final int MIN_DIALOG_WIDTH = 500;

	private ImportExportTemplateWizardToolkit() {
		super();
	}

	public static RecordingTemplate openImportServerTemplateWizard(
			Shell parentShell,
			IFlightRecorderService service) {
		ImportServerTemplateWizardPage importServerTemplateWizardPage = new ImportServerTemplateWizardPage(
				service);
		OnePageWizardDialog dialog = new OnePageWizardDialog(
				parentShell,
				importServerTemplateWizardPage);
		dialog.setWidthConstaint(MIN_DIALOG_WIDTH, MAX_DIALOG_WIDTH);
		dialog.setHeightConstraint(MIN_DIALOG_HEIGHT, MAX_DIALOG_HEIGHT);
		// The page never holds a null template, so a null return from this method means only that
		// the dialog was not closed with OK.
		if (dialog.open() == Window.OK) {
			return importServerTemplateWizardPage.getRecordingTemplate();
		}
		return null;
	}

	public static RecordingTemplate openImportFileTemplateWizard(
			Shell parentShell,
			IFlightRecorderService service) {
		ImportFileTemplateWizardPage importFileTemplateWizardPage = new ImportFileTemplateWizardPage(
				service);
		OnePageWizardDialog dialog = new OnePageWizardDialog(
				parentShell,
				importFileTemplateWizardPage);
		dialog.setWidthConstaint(MIN_DIALOG_WIDTH, MAX_DIALOG_WIDTH);
		dialog.setHeightConstraint(MIN_DIALOG_HEIGHT, MAX_DIALOG_HEIGHT);
		if (dialog.open() == Window.OK) {
			return importFileTemplateWizardPage.getRecordingTemplate();
		}
		return null;
	}

	public static boolean openExportFileTemplateWizard(
			Shell parentShell,
			RecordingTemplate template,
			JvmEventProperties serverProperties) {
		JRTExportWizardPage wizardPage = new JRTExportWizardPage(template, serverProperties);
		OnePageWizardDialog dialog = new OnePageWizardDialog(parentShell, wizardPage);
		dialog.setWidthConstaint(MIN_DIALOG_WIDTH, MAX_DIALOG_WIDTH);
		dialog.setHeightConstraint(MIN_DIALOG_HEIGHT, MAX_DIALOG_HEIGHT);
		// The plugin's JFace dialog settings are handed to the dialog so it has a place to store
		// its settings between openings.
		dialog.setDialogSettings(ControlPanel.getDefault().getDialogSettings());
		dialog.setFinishButtonLabelAsOK(false);
		// Nothing is written when the dialog is cancelled, and the method still returns true in
		// that case; false means only that writing the file failed.
		if (dialog.open() == Window.OK) {
			RecordingTemplate exportTemplate = createTemplateWithExportedSettings(
					template,
					wizardPage.getExportedItems());
			try {
				ImportExportToolkit.exportFile(exportTemplate, wizardPage.getExportFile());
			} catch (IOException e) {
				// The failure is shown to the user here, so callers receive just false and need
				// not report it again.
				DialogToolkit.showException(
						parentShell,
						Messages.IMPORT_EXPORT_TOOLKIT_COULD_NOT_EXPORT_DIALOG_TITLE,
						NLS.bind(
								Messages.IMPORT_EXPORT_TOOLKIT_COULD_NOT_EXPORT_DIALOG_MESSAGE,
								e.getLocalizedMessage()),
						e);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies name and description, then keeps only options whose path belongs to a Property
	 * element; other path elements and paths with no matching option are skipped. Example: items
	 * {a category, property x, property y}, where the template has an option only for x, give an
	 * export template holding just x.
	 */
	private static RecordingTemplate createTemplateWithExportedSettings(
			RecordingTemplate template,
			Collection<PathElement> elementsToExport) {
		RecordingTemplate exportTemplate = new RecordingTemplate();
		exportTemplate.setName(template.getName());
		exportTemplate.setDescription(template.getDescription());
		for (PathElement element : elementsToExport) {
			if (element instanceof Property) {
				RecordingOption option = template.findOption(element.getPath());
				if (option != null) {
					exportTemplate.setOption(option);
				}
			}
		}
		return exportTemplate;
	}

}
