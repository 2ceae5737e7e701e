/* Stand-in for the tool's persistence library: the declared type of a child value of a Setting. Written from its callers in the plug-in. */
package com.lansatra.mc.common.persistence;

/**
 * A type, with its type arguments, used to ask a {@link Setting} for a child value.
 */
public final class Type {
	private final Class<?> m_rawType;
	private final Type[] m_typeArguments;

	/**
	 * Creates a type without type arguments.
	 *
	 * @param rawType the class.
	 */
	public Type(Class<?> rawType) {
		this(rawType, new Type[0]);
	}

	/**
	 * Creates a parameterized type, e.g. a List of some class.
	 *
	 * @param rawType the class.
	 * @param typeArguments the type arguments.
	 */
	public Type(Class<?> rawType, Type[] typeArguments) {
		m_rawType = rawType;
		m_typeArguments = typeArguments.clone();
	}

	Class<?> getRawType() {
		return m_rawType;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(m_rawType.getName());
		if (m_typeArguments.length > 0) {
			builder.append('<');
			for (int i = 0; i < m_typeArguments.length; i++) {
				builder.append(i == 0 ? "" : ", ").append(m_typeArguments[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			builder.append('>');
		}
		return builder.toString();
	}
}
