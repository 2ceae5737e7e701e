/* Stand-in for the tool's UI library: a command handler working on the active part and the current selection. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * A handler of a menu command that works on the active part and the current selection of the
 * command's event.
 */
public abstract class AbstractMenuContributionHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		execute(HandlerUtil.getActivePart(event), HandlerUtil.getCurrentSelection(event));
		return null;
	}

	/**
	 * @param part the active part, or <code>null</code>.
	 * @param selection the current selection, or <code>null</code>.
	 */
	public abstract void execute(IWorkbenchPart part, ISelection selection);
}
