package com.alibaba.mobileim.gingko.plugin.action;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper of ActionRouter: a class by name ({@link #a}), a method of it by name and
 * parameter types ({@link b#b}), and the call of that method ({@link e#a(Object, Object[])}).
 */
public class Hack {

	private static final String TAG = "Hack";

	/** The class named className; HackAssertionException when it cannot be loaded. */
	public static b a(String className) throws HackDeclaration.HackAssertionException {
		try {
			return new b(Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new HackDeclaration.HackAssertionException(e);
		}
	}

	/** A class found by Hack. */
	public static class b {
		private final Class<?> clazz;

		b(Class<?> clazz) {
			this.clazz = clazz;
		}

		/**
		 * The method name with exactly these parameter types: a public one (inherited ones
		 * included), else one declared by the class itself.
		 */
		public e b(String name, Class<?>[] parameterTypes) throws HackDeclaration.HackAssertionException {
			if (name == null) {
				throw new HackDeclaration.HackAssertionException(new NoSuchMethodException("no method name"));
			}
			try {
				return new e(clazz.getMethod(name, parameterTypes));
			} catch (NoSuchMethodException notPublic) {
				try {
					Method method = clazz.getDeclaredMethod(name, parameterTypes);
					method.setAccessible(true);
					return new e(method);
				} catch (NoSuchMethodException missing) {
					throw new HackDeclaration.HackAssertionException(missing);
				}
			}
		}
	}

	/** A method found by Hack. */
	public static class e {
		private final Method method;

		e(Method method) {
			this.method = method;
		}

		public Method a() {
			return method;
		}

		/** Calls the method on target; a failed call is logged and gives null. */
		public Object a(Object target, Object[] args) {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException failed) {
				Log.w(TAG, "call of " + method.getName() + " failed", failed.getCause());
			} catch (IllegalAccessException e) {
				Log.w(TAG, "call of " + method.getName() + " failed", e);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "call of " + method.getName() + " failed", e);
			}
			return null;
		}
	}

	/** Holder of the failure type of the lookups. */
	public static class HackDeclaration {
		/** A class or method the lookup did not find. */
		public static class HackAssertionException extends Exception {
			public HackAssertionException(Throwable cause) {
				super(cause);
			}
		}
	}
}
