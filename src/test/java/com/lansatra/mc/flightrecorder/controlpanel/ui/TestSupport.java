package com.lansatra.mc.flightrecorder.controlpanel.ui;

import static org.junit.jupiter.api.Assertions.fail;

import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.flr.IRecordingDescriptor;
import com.lansatra.mc.workbench.StandInWorkbench;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The tests' host: the stand-in workbench on this JVM, started once, and ways to wait for jobs and
 * to drive dialogs.
 */
public final class TestSupport {
	/**
	 * Created once and kept for all tests in this JVM.
	 */
	private static StandInWorkbench WORKBENCH;

	private TestSupport() {
	}

	/**
	 * Synchronized so that only one workbench is ever created.
	 */
	public static synchronized StandInWorkbench workbench() {
		if (WORKBENCH == null) {
			WORKBENCH = new StandInWorkbench(Display.getDefault(), Arrays.asList(ConnectionDescriptor.LOCAL_JVM));
			WORKBENCH.getShell().open();
		}
		return WORKBENCH;
	}

	/**
	 * @return the model of this JVM, added to the control panel.
	 */
	public static JvmModel localJvm() throws IOException {
		workbench();
		ControlPanel.getDefault().getJvmRepository().add(Arrays.asList(ConnectionDescriptor.LOCAL_JVM));
		return ControlPanel.getDefault().getJvmRepository().getJvmModel(ConnectionDescriptor.LOCAL_JVM);
	}

	/**
	 * @return the recording of the JVM model with that name, or <code>null</code>.
	 */
	public static IRecordingDescriptor recording(JvmModel jvmModel, String name) {
		// Refreshes first, so recordings started outside the model, such as through jdk.jfr in a
		// test, are listed.
		jvmModel.update();
		for (IRecordingDescriptor recording : jvmModel.getRecordings()) {
			if (recording.getName().equals(name)) {
				return recording;
			}
		}
		return null;
	}

	/**
	 * Runs the event loop until the condition holds; fails after 30 seconds.
	 */
	public static void spinUntil(BooleanSupplier condition) {
		Display display = Display.getDefault();
		// Deadline: 30 seconds from now.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out"); //$NON-NLS-1$
			}
			// readAndDispatch returns false when no event is waiting; sleeping briefly avoids a
			// busy loop.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the loop still runs until the condition holds
					// or the deadline passes.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Runs the action on the next shell that opens, from within the event loop that opens it.
	 */
	public static void onNextShell(final Consumer<Shell> action) {
		final Display display = Display.getDefault();
		// Snapshot of the current shells, so only a shell opened after this call is acted on.
		final List<Shell> existing = new ArrayList<Shell>(Arrays.asList(display.getShells()));
		// Polls every 100 ms on the UI thread. A dialog's event loop keeps running timers, so this
		// fires while that dialog's open call blocks.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					if (!existing.contains(shells[i]) && shells[i].isVisible()) {
						// Acts on one new visible shell only, then stops polling.
						action.accept(shells[i]);
						return;
					}
				}
				// Re-arms until a new shell appears; there is no timeout here.
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * @return the index-th control of the type under the parent, in creation order.
	 */
	public static <T extends Control> T find(Composite parent, Class<T> type, int index) {
		List<T> found = new ArrayList<T>();
		collect(parent, type, found);
		// Throws IndexOutOfBoundsException when there are fewer matches than the index.
		return found.get(index);
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			// Depth-first, each control before its children, so indices follow creation order
			// within each composite.
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, found);
			}
		}
	}

	/**
	 * @return the text field that follows the label with that text under the parent.
	 */
	public static Text text(Composite parent, String label) {
		List<Label> labels = new ArrayList<Label>();
		collect(parent, Label.class, labels);
		for (Label candidate : labels) {
			if (candidate.getText().equals(label)) {
				List<Control> siblings = Arrays.asList(candidate.getParent().getChildren());
				// Relies on the field coming right after its label among the siblings, as the
				// wizard page builds them; any other layout fails the cast.
				return (Text) siblings.get(siblings.indexOf(candidate) + 1);
			}
		}
		throw new AssertionError("No label " + label); //$NON-NLS-1$
	}

	/**
	 * @return the button under the parent with that text, mnemonics left out.
	 */
	public static Button button(Composite parent, String text) {
		List<Button> buttons = new ArrayList<Button>();
		collect(parent, Button.class, buttons);
		for (Button button : buttons) {
			// '&' marks a mnemonic; removing it lets "&OK" match "OK".
			if (button.getText().replace("&", "").equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
				return button;
			}
		}
		throw new AssertionError("No button " + text); //$NON-NLS-1$
	}

	/**
	 * Presses the button as a user's click does: a radio button is selected, its siblings not.
	 */
	public static void click(Button button) {
		// notifyListeners alone does not change the selection. Radio siblings in the same parent
		// are set first, so listeners such as validate read the new state.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
					((Button) sibling).setSelection(sibling == button);
				}
			}
		}
		button.notifyListeners(SWT.Selection, new Event());
	}
}
