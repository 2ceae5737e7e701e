/* Stand-in for the tool's RJMX UI library: error dialogs for failures. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.ui.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Toolkit for showing errors. The async methods may be called from any thread; their dialogs
 * open later on the UI thread, over the active shell.
 */
public final class DialogToolkit {
	private static final String PLUGIN_ID = "com.lansatra.mc.rjmx.ui"; //$NON-NLS-1$

	private DialogToolkit() {
	}

	/**
	 * Shows an error with its exception later on the UI thread.
	 *
	 * @param display the display.
	 * @param title the title of the dialog.
	 * @param message the message.
	 * @param cause the exception, or <code>null</code>.
	 */
	public static void showExceptionDialogAsync(final Display display, final String title, final String message,
			final Throwable cause) {
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				showException(display.getActiveShell(), title, message, cause);
			}
		});
	}

	/**
	 * Shows an exception, with its message as the message, later on the UI thread.
	 *
	 * @param display the display.
	 * @param title the title of the dialog.
	 * @param cause the exception.
	 */
	public static void showExceptionDialogAsync(Display display, String title, Throwable cause) {
		showExceptionDialogAsync(display, title, getMessage(cause), cause);
	}

	/**
	 * Shows an error message later on the UI thread.
	 *
	 * @param display the display.
	 * @param title the title of the dialog.
	 * @param message the message.
	 */
	public static void showErrorDialogAsync(final Display display, final String title, final String message) {
		if (display == null || display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(display.getActiveShell(), title, message);
			}
		});
	}

	/**
	 * Shows an error with its exception, whose stack trace is in the details. Call it on the UI
	 * thread; it returns when the dialog is closed.
	 *
	 * @param shell the parent shell, or <code>null</code>.
	 * @param title the title of the dialog.
	 * @param message the message.
	 * @param cause the exception, or <code>null</code>.
	 */
	public static void showException(Shell shell, String title, String message, Throwable cause) {
		if (cause == null) {
			MessageDialog.openError(shell, title, message);
			return;
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, getMessage(cause), cause);
		StringWriter trace = new StringWriter();
		cause.printStackTrace(new PrintWriter(trace));
		for (String line : trace.toString().split("\\R")) { //$NON-NLS-1$
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    "))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ErrorDialog.openError(shell, title, message, status);
	}

	private static String getMessage(Throwable cause) {
		if (cause == null) {
			return ""; //$NON-NLS-1$
		}
		return cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
	}
}
