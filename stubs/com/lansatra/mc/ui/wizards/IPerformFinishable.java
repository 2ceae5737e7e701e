/* Stand-in for the tool's UI library: a wizard page that does the work of the wizard's finish. Written from its callers in the plug-in. */
package com.lansatra.mc.ui.wizards;

/**
 * A wizard page that does the work when the wizard finishes.
 */
public interface IPerformFinishable {

	/**
	 * @return <code>true</code> if the wizard may close.
	 */
	boolean performFinish();
}
