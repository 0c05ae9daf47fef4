/*
 * Adds one throwable to another's suppressed list through a reflectively looked-up
 * Throwable.addSuppressed, so the call does nothing where that method is absent. The nested
 * SuppressedMethods holder resolves the methods once, in its static initializer, the first time
 * addSuppressedSafely reads from it. Any failure of the reflective call leaves through rethrow
 * unchanged and undeclared. getStrategy hands out a new DefaultStrategy on every call.
 */
package errors;

import java.lang.reflect.Method;

import collections.ArrayUtils;

import strategy.DefaultStrategy;
import strategy.Strategy;

public class ThrowableHelper {

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is never checked, so the original throwable, checked or
        // not, propagates as is. The RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }

    public void addSuppressedSafely(Throwable cause, Throwable exception) {
        try {
            Method addSuppressed = ThrowableHelper.SuppressedMethods.addSuppressedMethod;
            if (addSuppressed != null) {
                // Method.invoke wraps an exception thrown by addSuppressed itself, such as
                // self-suppression, in InvocationTargetException, and a null cause raises
                // NullPointerException before any call is made.
                addSuppressed.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public Strategy getStrategy() {
        return new DefaultStrategy();
    }

    private static final class SuppressedMethods {

        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();

        static {
            // getMethods lists public methods, inherited ones included, in no guaranteed order, so
            // "first" below means first in this array.
            Method[] throwableMethods = Throwable.class.getMethods();

            // First addSuppressed taking a single Throwable, or null
            Method addSuppressed = null;
            for (Method method : throwableMethods) {
                if (method.getName().equals("addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    // Throwable.class sits on the left of equals, so a null from singleOrNull just
                    // fails the match.
                    if (Throwable.class.equals(ArrayUtils.singleOrNull(parameterTypes))) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            // First getSuppressed, or null
            Method getSuppressed = null;
            for (Method method : throwableMethods) {
                // Matched by name alone, with no check of its parameters.
                if (method.getName().equals("getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
