/* Stand-in for the tool's UI library: runs code on the UI thread when the display or widget is still there. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.misc;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Toolkit for running code on the UI thread.
 */
public final class DisplayToolkit {

	private DisplayToolkit() {
	}

	/**
	 * Runs a runnable later on the UI thread of a display; nothing if the display is
	 * <code>null</code> or disposed.
	 *
	 * @param display the display.
	 * @param runnable the runnable.
	 */
	public static void safeAsyncExec(Display display, Runnable runnable) {
		if (display != null && !display.isDisposed()) {
			try {
				display.asyncExec(runnable);
			} catch (SWTException e) {
				// The display was disposed meanwhile
			}
		}
	}

	/**
	 * Runs a runnable later on the UI thread of a control, if the control is still there then;
	 * nothing if the control is <code>null</code> or disposed.
	 *
	 * @param control the control.
	 * @param runnable the runnable.
	 */
	public static void safeAsyncExec(final Control control, final Runnable runnable) {
		if (control != null && !control.isDisposed()) {
			safeAsyncExec(control.getDisplay(), new Runnable() {
				@Override
				public void run() {
					if (!control.isDisposed()) {
						runnable.run();
					}
				}
			});
		}
	}

	/**
	 * Runs a runnable later on the UI thread of a shell, if the shell is still there then; nothing
	 * if the shell is <code>null</code> or disposed.
	 *
	 * @param shell the shell.
	 * @param runnable the runnable.
	 */
	public static void safeAsyncExec(Shell shell, Runnable runnable) {
		safeAsyncExec((Control) shell, runnable);
	}
}
