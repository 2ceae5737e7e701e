package com.lansatra.mc.flightrecorder.controlpanel.ui.model;

import com.lansatra.mc.rjmx.IConnectionDescriptor;

import org.eclipse.core.runtime.IAdapterFactory;

public class JvmModelAdapterFactory implements IAdapterFactory {

	/**
	 * Returns the adapter for the specified adaptable, if any.
	 * 
	 * @param adaptableObject
	 *            the adaptable (usually an instance of JvmModel)
	 * @param adapterType
	 *            the type the adaptable should be adapted to (usually IConnectionDescriptor.class)
	 * @return the adapted object if one exists; otherwise <code>null</code>
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Any other adaptable or adapter type gives null.
		if (adaptableObject instanceof JvmModel) {
			JvmModel jvmModel = (JvmModel) adaptableObject;
			if (adapterType == IConnectionDescriptor.class) {
				return getConnectionDescriptor(jvmModel);
			}
		}
		return null;
	}

	private IConnectionDescriptor getConnectionDescriptor(JvmModel jvmModel) {
		return jvmModel.getConnectionHandle().getDescriptor();
	}

	/**
	 * All classes that this factory can adapt to.
	 * 
	 * @return A single element array containing IConnectionDescriptor.class
	 */
	public Class<?>[] getAdapterList() {
		// Must list every type getAdapter can return, or the platform will not ask this factory
		// for it.
		return new Class[] { IConnectionDescriptor.class };
	}

}
