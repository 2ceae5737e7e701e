/* Stand-in for the tool's persistence library: gives the library access to an object's private Setting. Written from its callers in the plug-in. */
package com.lansatra.mc.common.persistence;

/**
 * Reaches the {@link Setting} that holds the persistent state of an object. Registered per class
 * with {@link PersistenceToolkit#registerFetcher(Class, ISettingFetcher)}.
 *
 * @param <T> the class of the objects.
 */
public interface ISettingFetcher<T> {

	/**
	 * @param object the object.
	 * @return the Setting that holds the state of the object.
	 */
	Setting getSetting(T object);
}
