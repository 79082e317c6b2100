/*
 * Returns a value cast to the requested class when it already is an instance of it. Otherwise it
 * builds a fresh instance through the class's no-argument constructor, and String is special-cased
 * to an empty string.
 */
package com.welnotix.android.sdk.lib.util;

/**
 * 反射工具
 * <p>
 * 取值时保证不为 null：值是目标类型时原样返回，否则用无参构造新建一个
 * （String 为 ""；无法新建时返回 null）。各方法名是同一功能的不同叫法。
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrCreate(Object value, Class<T> clazz) {
        // With no class to check against, the value is returned unchecked, null included.
        if (clazz == null) {
            return (T) value;
        }
        if (clazz.isInstance(value)) {
            return (T) value;
        }
        return newInstance(clazz);
    }

    /** 用无参构造新建，失败返回 null */
    public static <T> T newInstance(Class<T> clazz) {
        if (clazz == String.class) {
            return clazz.cast("");
        }
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            // setAccessible lets private constructors be used; abstract classes, interfaces,
            // primitives or a missing no-arg constructor make this throw, which gives null.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
