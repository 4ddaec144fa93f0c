/*
 * Loads and initialises a class by name through the context's class loader. A missing class
 * becomes null instead of an exception, so callers must check for null.
 */
package com.cmcc.security;

import android.content.Context;

/** Loads a class of the SDK by name at run time, with the app's class loader; null if it is absent. */
public final class CmccInterface {
    public static Class<?> getClass(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
