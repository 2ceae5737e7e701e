/* Stand-in for the tool's RJMX library: names a JVM to connect to. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx;

/**
 * Describes how to reach a JVM. Implementations have value equality.
 */
public interface IConnectionDescriptor {
	/**
	 * @return a name for the JVM, for humans
	 */
	String getName();
}
