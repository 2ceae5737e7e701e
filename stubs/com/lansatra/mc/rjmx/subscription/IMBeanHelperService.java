/* Stand-in for the tool's RJMX library: helps with the connected JVM's MBeans, here only its clock. Written from its callers in the plug-in. */
package com.lansatra.mc.rjmx.subscription;

/**
 * Helper service of a connection.
 */
public interface IMBeanHelperService {
	/**
	 * @param localTime a time in ms on the local clock
	 * @return the same time on the connected JVM's clock
	 */
	long getApproximateServerTime(long localTime);
}
