/*
 * Each step builds a new immutable wrapper holding a class and an object. method searches the
 * wrapped class's public methods, inherited ones included, and invokes the chosen one on the
 * wrapped object. A missing class, a missing match and every reflection failure all surface as
 * RuntimeException, so callers need no checked exception handling.
 */
package com.fast.mixsdk.utils;

import java.lang.reflect.Method;

/**
 * Chained reflection: reflect(className) wraps a class, method(name, args...) calls the method on
 * the wrapped object (a static call while only the class is wrapped) and wraps its result, get()
 * returns it. A method matches by name and arguments; a boxed number matches its primitive.
 */
public class ReflectUtils {
    /**
     * After a call this is the result's runtime class, not the declared return type, so the next
     * step searches that concrete class's public methods.
     */
    private final Class<?> type;
    /**
     * Null while only a class is wrapped, which makes invoke call a static method. Also null after
     * a call that returned null.
     */
    private final Object object;

    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(String className) {
        try {
            return new ReflectUtils(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public ReflectUtils method(String name, Object... args) {
        // A null varargs array, as from method(name, (Object[]) null), is treated as no arguments.
        if (args == null) {
            args = new Object[0];
        }
        // The exact overload wins: an Integer picks f(int) over f(Object).
        Method found = null;
        // Without an exact match, the last compatible method in getMethods order is used, and that
        // order is unspecified. For example, with f(Number) and f(Object) and an Integer argument,
        // either may be chosen.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                found = m;
                if (exact(m.getParameterTypes(), args)) {
                    break;
                }
            }
        }
        if (found == null) {
            throw new RuntimeException("no method " + name + " in " + type.getName() + " for the given arguments");
        }
        try {
            Object result = found.invoke(object, args);
            // A null result is wrapped with Object.class and a null object, so chaining an
            // instance method after it throws from invoke.
            return new ReflectUtils(result == null ? Object.class : result.getClass(), result);
        } catch (Exception e) {
            // An exception thrown inside the target arrives as InvocationTargetException and is
            // rethrown still wrapped in that.
            throw new RuntimeException(e);
        }
    }

    public Object get() {
        return object;
    }

    private static boolean matches(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // A null argument fits any non-primitive parameter. A primitive parameter is checked
            // against its boxed class with no widening: Integer 3 fits int, but Long 3L does not.
            if (args[i] == null ? params[i].isPrimitive() : !box(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean exact(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            // Exact means the argument's class equals the boxed parameter type. A String for a
            // CharSequence parameter fits but is not exact, and null arguments never break
            // exactness.
            if (args[i] != null && box(params[i]) != args[i].getClass()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        // Only void remains here.
        return Void.class;
    }
}
