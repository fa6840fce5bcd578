/*
 * Holds an immutable description of a fragment page (tag, title and icon resource ids, fragment
 * class and argument bundle) and creates fragments by reflectively calling a newInstance method
 * declared on a given class.
 */
package com.alibaba.mobileim.ui.atmessage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FragmentInfo {
	
	private final int titleResId;
	private final int iconResId;
	private final String tag;
	private final Class fragmentClass;
	private final Bundle arguments;
	
	public FragmentInfo(String tag, int titleStringId, 
			int iconDrawableId, Class<? extends Fragment> fragmentClass,
					Bundle arguments) {
		this.tag = tag;
		this.iconResId = iconDrawableId;
		this.titleResId = titleStringId;
		this.fragmentClass = fragmentClass;
		this.arguments = arguments;
	}
	
	public int getTitleResId() {
		return titleResId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getName() {
		return tag;
	}

	public Class<Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public Bundle getArguments() {
		return arguments;
	}

	/**
	 * Works on the class and bundle passed in, not on the stored fields; a null bundle switches to
	 * the no-argument newInstance.
	 */
	public Fragment instantiateWithArgs(Class<? extends Fragment> fragmentClazz, Bundle arguments) {
		if(arguments==null) return instantiate(fragmentClazz); 
		Fragment fragment = null;
		Method method;
		try {
			// getDeclaredMethod finds only a newInstance(Bundle) declared directly on this class,
			// not an inherited one, and setAccessible lets a private one be called.
			method = fragmentClazz.getDeclaredMethod("newInstance",
					Bundle.class);
			method.setAccessible(true);
			try {
				// The receiver is built through the no-argument constructor; every reflective
				// failure is printed and leaves the result null.
				fragment = (Fragment) method.invoke(
						fragmentClazz.newInstance(), arguments);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return fragment;
	}
	
	/**
	 * Same lookup with a parameterless newInstance, returning null on any failure.
	 */
	private Fragment instantiate(Class<? extends Fragment> fragmentClazz) {
		Fragment fragment = null;
		Method method;
		try {
			method = fragmentClazz.getDeclaredMethod("newInstance");
			method.setAccessible(true);
			try {
				fragment = (Fragment) method.invoke(
						fragmentClazz.newInstance());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return fragment;
	}
	
}
