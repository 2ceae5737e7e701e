/* Stand-in for the tool's UI library: a wizard dialog showing a single page. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.misc;

import com.lansatra.mc.ui.wizards.IPerformFinishable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog with one page, whose size can be bounded. Finish runs
 * {@link IPerformFinishable#performFinish()} when the page is one; the finish button reads "OK"
 * unless {@link #setFinishButtonLabelAsOK(boolean)} is given <code>false</code>.
 */
public class OnePageWizardDialog extends WizardDialog {
	private final PageWizard m_wizard;
	private int m_minWidth = 0;
	private int m_maxWidth = Integer.MAX_VALUE;
	private int m_minHeight = 0;
	private int m_maxHeight = Integer.MAX_VALUE;
	private boolean m_finishButtonLabelAsOK = true;

	/**
	 * @param parentShell the parent shell, or <code>null</code>.
	 * @param page the page.
	 */
	public OnePageWizardDialog(Shell parentShell, IWizardPage page) {
		this(parentShell, new PageWizard(page));
	}

	private OnePageWizardDialog(Shell parentShell, PageWizard wizard) {
		super(parentShell, wizard);
		m_wizard = wizard;
	}

	/**
	 * Bounds the initial width of the dialog.
	 *
	 * @param min the smallest width.
	 * @param max the largest width.
	 */
	public void setWidthConstaint(int min, int max) {
		m_minWidth = min;
		m_maxWidth = max;
	}

	/**
	 * Bounds the initial height of the dialog.
	 *
	 * @param min the smallest height.
	 * @param max the largest height.
	 */
	public void setHeightConstraint(int min, int max) {
		m_minHeight = min;
		m_maxHeight = max;
	}

	/**
	 * @param settings the dialog settings of the wizard, which its page reads.
	 */
	public void setDialogSettings(IDialogSettings settings) {
		m_wizard.setDialogSettings(settings);
	}

	/**
	 * @param finishButtonLabelAsOK <code>true</code> if the finish button should read "OK".
	 */
	public void setFinishButtonLabelAsOK(boolean finishButtonLabelAsOK) {
		m_finishButtonLabelAsOK = finishButtonLabelAsOK;
		updateFinishButtonLabel();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateFinishButtonLabel();
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		return new Point(Math.min(Math.max(size.x, m_minWidth), m_maxWidth),
				Math.min(Math.max(size.y, m_minHeight), m_maxHeight));
	}

	private void updateFinishButtonLabel() {
		Button finish = getButton(IDialogConstants.FINISH_ID);
		if (finish != null && !finish.isDisposed()) {
			finish.setText(m_finishButtonLabelAsOK ? IDialogConstants.OK_LABEL : IDialogConstants.FINISH_LABEL);
		}
	}

	/**
	 * The wizard of the one page; its window title is the page's title.
	 */
	private static final class PageWizard extends Wizard {
		private final IWizardPage m_page;

		PageWizard(IWizardPage page) {
			m_page = page;
		}

		@Override
		public void addPages() {
			addPage(m_page);
		}

		@Override
		public String getWindowTitle() {
			return m_page.getTitle() != null ? m_page.getTitle() : ""; //$NON-NLS-1$
		}

		@Override
		public boolean performFinish() {
			if (m_page instanceof IPerformFinishable) {
				return ((IPerformFinishable) m_page).performFinish();
			}
			return true;
		}
	}
}
