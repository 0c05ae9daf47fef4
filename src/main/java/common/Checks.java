/*
 * Precondition guards that throw unchecked exceptions at once; the checkNotNull forms return their
 * argument, so a check can wrap a value inside an assignment.
 */
package common;

/**
 * Argument and null checks that throw at once.
 */
public final class Checks {

    private Checks() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            // String.valueOf turns a null message into the text null.
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
