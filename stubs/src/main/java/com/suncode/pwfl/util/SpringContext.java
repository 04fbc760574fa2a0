// Stand-in for the PlusWorkflow archive (not the real host): its beans, each a new service over the in-memory state.
package com.suncode.pwfl.util;

public class SpringContext {

	public static <T> T getBean(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Brak komponentu " + type.getName(), e);
		}
	}
}
