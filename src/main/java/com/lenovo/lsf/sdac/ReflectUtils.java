/*
 * Reflective call by method name and parameter types; getMethod finds only public methods,
 * inherited ones included. Every failure becomes null, so a null result cannot tell a failed call
 * from a method that returned null or void.
 */
package com.lenovo.lsf.sdac;

import java.lang.reflect.Method;

/**
 * Calls methods that only some builds have.
 */
public class ReflectUtils {

	/**
	 * @return the method's result, or null when the target has no such method or the call fails
	 */
	public static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
		try {
			Method method = target.getClass().getMethod(methodName, paramTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}
}
