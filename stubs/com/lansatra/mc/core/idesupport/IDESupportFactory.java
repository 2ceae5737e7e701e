/* Stand-in for the tool's core library: gives the IDE support service, here for plain local files. Written from its callers in the plug-in. */
package com.lansatra.mc.core.idesupport;

/**
 * Gives the {@link IIDESupport} of the running host.
 */
public final class IDESupportFactory {
	private static final IIDESupport SUPPORT = path -> path.toFile();

	private IDESupportFactory() {
	}

	/**
	 * @return the IDE support, which maps a path to the local file
	 */
	public static IIDESupport getIDESupport() {
		return SUPPORT;
	}
}
