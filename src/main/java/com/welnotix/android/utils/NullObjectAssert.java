/*
 * Returns the given object, or a new instance made by the class's no-argument constructor when the
 * object is null. An instantiation failure is logged and rethrown as IllegalArgumentException
 * naming the class.
 */
package com.welnotix.android.utils;

import com.welnotix.android.sdk.lib.util.LogUtils;

public class NullObjectAssert {

	/**
	 * @param defaultObject    对象
	 * @param clazz    类
	 * @return defaultObject，为空时返回 clazz 的新实例
	 */
	public static <T> T getOrCreateInstance(final T defaultObject, final Class<T> clazz) {
		try {
			// clazz.newInstance needs an accessible no-argument constructor. An abstract class or
			// interface gives InstantiationException, and a private constructor gives
			// IllegalAccessException.
			return defaultObject == null ? clazz.newInstance() : defaultObject;
		} catch (InstantiationException e) {
			LogUtils.logException("exceptionStackTrace", e, true);
			throw new IllegalArgumentException("assetNull InstantiationException: Class["+clazz+"]");
		} catch (IllegalAccessException e) {
			LogUtils.logException("exceptionStackTrace", e, true);
			throw new IllegalArgumentException("assetNull IllegalAccessException: Class["+clazz+"]");
		}
	}
}
