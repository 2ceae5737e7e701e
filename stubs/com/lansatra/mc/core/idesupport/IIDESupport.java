/* Stand-in for the tool's core library: the IDE support service, here only path to file. Written from its callers in the plug-in. */
package com.lansatra.mc.core.idesupport;

import java.io.File;

import org.eclipse.core.runtime.IPath;

/**
 * Services that depend on the hosting IDE.
 */
public interface IIDESupport {
	/**
	 * @param path a path
	 * @return the local file for the path
	 */
	File fromPath(IPath path);
}
