/*
 * Builds a java.lang.reflect.ParameterizedType at runtime from a raw class and its type arguments,
 * for reflection-based code that needs a generic Type object without a compile-time type token.
 */
package com.melnodex.newstory.gson.bean.type;

import android.support.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 *
 * 由原始类型和类型参数组成的 ParameterizedType。
 *
 *  */

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        // A null args array is replaced by an empty one, so getActualTypeArguments never returns
        // null. A non-null array is kept as given and returned to callers.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    @NonNull
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    @NonNull
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // No owner type is reported, so a nested generic class is described as if it were
        // top-level.
        return null;
    }
}
