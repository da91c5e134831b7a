/*
 * Reflection helpers that fold every exception into a null result.
 */
package com.melnodex.child.story.ui.util;

import java.lang.reflect.Method;

/**
 * Reads constants and calls methods by name; a failure gives null instead of an exception.
 */
public class ReflectUtils {

    public static Integer getIntField(Class<?> cls, String name) {
        try {
            // getField finds only public fields, and getInt(null) needs a static one. A missing,
            // non-static or non-int field gives null.
            return cls.getField(name).getInt(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            // Exceptions thrown by the called method also end in null, so null can't be told apart
            // from a method that returned null.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
