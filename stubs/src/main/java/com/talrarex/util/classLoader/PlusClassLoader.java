// Stand-in for the PlusWorkflow platform (not the real host): calls a method of a class named in the
// configuration, loaded through the web application's class loader.
package com.talrarex.util.classLoader;

public class PlusClassLoader {

	public Object executeClassMethod(String className, String methodName, Object[] args, Class<?>[] argTypes) throws Exception {
		Class<?> loadedClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		Object instance = loadedClass.getDeclaredConstructor().newInstance();
		return loadedClass.getMethod(methodName, argTypes).invoke(instance, args);
	}
}
