/*
 * Stand-in for the workbench application that hosts the plug-in, and the program's start: one window
 * that shows the control panel view and offers the plug-in's commands as buttons, the way the
 * workbench's menus would. The window, page and view site are the smallest stand-ins that answer what
 * the plug-in asks of them. Arguments: host:port of JVMs to open; none means this JVM.
 */
package com.lansatra.mc.workbench;

import com.lansatra.mc.flightrecorder.controlpanel.ui.ControlPanel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.DumpDefaultRecordingHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.DumpRecordingHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.OpenFlightRecorderHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.RemoveJvmModelHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.StartRecordingHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.handlers.StopRecordingHandler;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModel;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.JvmModelAdapterFactory;
import com.lansatra.mc.flightrecorder.controlpanel.ui.model.RecordingDescriptorTester;
import com.lansatra.mc.flightrecorder.controlpanel.ui.views.ControlPanelView;
import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public final class StandInWorkbench {
	private final Shell m_shell;
	private final ControlPanelView m_view;
	private final IWorkbenchWindow m_window;
	private final List<IConnectionDescriptor> m_givenJvms;
	private final RecordingDescriptorTester m_tester = new RecordingDescriptorTester();

	/**
	 * Creates the plug-in and a window that shows its control panel view with the command buttons.
	 *
	 * @param display the display to open the window on.
	 * @param givenJvms the JVMs that the JVM commands run on while no JVM is selected in the view.
	 */
	public StandInWorkbench(Display display, List<IConnectionDescriptor> givenJvms) {
		m_givenJvms = givenJvms;
		new ControlPanel();
		AdapterManager.getDefault().registerAdapters(new JvmModelAdapterFactory(), JvmModel.class);
		m_shell = new Shell(display);
		m_shell.setText("Flight Recorder Control Panel"); //$NON-NLS-1$
		m_shell.setLayout(new GridLayout(1, false));
		Composite buttons = new Composite(m_shell, SWT.NONE);
		buttons.setLayout(new RowLayout());
		Composite viewArea = new Composite(m_shell, SWT.NONE);
		viewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewArea.setLayout(new FillLayout());

		m_view = new ControlPanelView();
		Map<String, Object> page = new HashMap<String, Object>();
		page.put("showView", m_view); //$NON-NLS-1$
		Map<String, Object> window = new HashMap<String, Object>();
		window.put("getShell", m_shell); //$NON-NLS-1$
		window.put("getActivePage", standIn(IWorkbenchPage.class, page)); //$NON-NLS-1$
		// This window answers getWorkbench() with null, unlike an Eclipse workbench window, which
		// always has its workbench; views that check for one skip their workbench setup here.
		m_window = standIn(IWorkbenchWindow.class, window);
		Map<String, Object> site = new HashMap<String, Object>();
		site.put("getShell", m_shell); //$NON-NLS-1$
		site.put("getWorkbenchWindow", m_window); //$NON-NLS-1$
		site.put("getPart", m_view); //$NON-NLS-1$
		site.put("getId", ControlPanelView.ID); //$NON-NLS-1$
		try {
			// The site's getPage(), getActionBars() and every other getter not listed answer null
			// here, unlike a workbench view site.
			m_view.init(standIn(IViewSite.class, site));
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
		m_view.createPartControl(viewArea);
		m_shell.addDisposeListener(e -> m_view.dispose());

		addButton(buttons, "Open Flight Recorder", new OpenFlightRecorderHandler(), true); //$NON-NLS-1$
		addButton(buttons, "Start Flight Recording...", new StartRecordingHandler(), true); //$NON-NLS-1$
		addButton(buttons, "Dump Default Recording...", new DumpDefaultRecordingHandler(), true); //$NON-NLS-1$
		final Button stop = addButton(buttons, "Stop Recording", new StopRecordingHandler(), false); //$NON-NLS-1$
		final Button dump = addButton(buttons, "Dump Recording...", new DumpRecordingHandler(), false); //$NON-NLS-1$
		final Button remove = addButton(buttons, "Remove", new RemoveJvmModelHandler(), false); //$NON-NLS-1$
		m_view.getViewer().addSelectionChangedListener(e -> {
			Object[] selected = ((IStructuredSelection) e.getSelection()).toArray();
			stop.setEnabled(testAll(selected, "isStopped", Boolean.FALSE)); //$NON-NLS-1$
			dump.setEnabled(testAll(selected, "isConnected", Boolean.TRUE)); //$NON-NLS-1$
			boolean jvms = selected.length > 0;
			for (Object element : selected) {
				jvms &= element instanceof JvmModel;
			}
			remove.setEnabled(jvms);
		});
		m_shell.setSize(900, 500);
	}

	/**
	 * @return whether something is selected and every selected element passes the recording
	 *         tester's property test, as a command's enablement would test it.
	 */
	private boolean testAll(Object[] selected, String property, Object expectedValue) {
		for (Object element : selected) {
			if (!m_tester.test(element, property, null, expectedValue)) {
				return false;
			}
		}
		return selected.length > 0;
	}

	private Button addButton(Composite parent, String text, final IHandler handler, boolean enabled) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setEnabled(enabled);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				runCommand(handler);
			}
		});
		return button;
	}

	/**
	 * Runs a handler as the workbench runs a command: with the active part, the window and the
	 * view's selection, or the given JVMs while nothing is selected.
	 *
	 * @param handler the command's handler.
	 */
	public void runCommand(IHandler handler) {
		ISelection selection = m_view.getViewer().getSelection();
		// With nothing selected the command gets the given JVMs as its selection, unlike the
		// workbench, which passes the empty selection.
		if (selection.isEmpty()) {
			selection = new StructuredSelection(m_givenJvms);
		}
		EvaluationContext context = new EvaluationContext(null, selection);
		context.addVariable("activePart", m_view); //$NON-NLS-1$
		context.addVariable("activeWorkbenchWindow", m_window); //$NON-NLS-1$
		context.addVariable("activeShell", m_shell); //$NON-NLS-1$
		context.addVariable("selection", selection); //$NON-NLS-1$
		try {
			// The handler's isEnabled() is never asked here, unlike the workbench, which asks it
			// before running a command.
			handler.execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Shell getShell() {
		return m_shell;
	}

	public ControlPanelView getView() {
		return m_view;
	}

	/**
	 * @return an object of the interface whose methods answer the value named after them, or
	 *         nothing.
	 */
	private static <T> T standIn(Class<T> type, final Map<String, Object> answers) {
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("setSelectionProvider")) { //$NON-NLS-1$
					answers.put("getSelectionProvider", args[0]); //$NON-NLS-1$
				}
				Object answer = answers.get(method.getName());
				if (answer == null && method.getReturnType() == boolean.class) {
					return Boolean.FALSE;
				} else if (answer == null && method.getReturnType() == int.class) {
					return Integer.valueOf(0);
				}
				return answer;
			}
		};
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
	}

	public static void main(String[] args) {
		List<IConnectionDescriptor> jvms = new ArrayList<IConnectionDescriptor>();
		for (String arg : args) {
			jvms.add(ConnectionDescriptor.parse(arg));
		}
		if (jvms.isEmpty()) {
			jvms.add(ConnectionDescriptor.LOCAL_JVM);
		}
		Display display = new Display();
		StandInWorkbench workbench = new StandInWorkbench(display, jvms);
		workbench.getShell().open();
		workbench.runCommand(new OpenFlightRecorderHandler());
		while (!workbench.getShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		ControlPanel.getDefault().stop();
		display.dispose();
		System.exit(0);
	}
}
