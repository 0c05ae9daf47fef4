/*
 * Builds hash codes and debug text from field values the caller picks; toStringBuilder starts a
 * chain of add calls that toString joins.
 */
package common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hash codes and toString text built from an object's fields.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    public static int hash(Object... values) {
        // Order matters: equal values in equal order give equal hashes, and no values at all give
        // 1.
        return Arrays.hashCode(values);
    }

    public static ToStringBuilder toStringBuilder(Object object) {
        return new ToStringBuilder(object);
    }

    /**
     * Gives "SimpleName{name=value, name=value}".
     */
    public static final class ToStringBuilder {
        private final List<String> parts = new ArrayList<>();
        private final Object object;

        ToStringBuilder(Object object) {
            this.object = object;
        }

        public ToStringBuilder add(String name, Object value) {
            parts.add(name + "=" + value);
            return this;
        }

        @Override
        public String toString() {
            // An anonymous class has an empty simple name, which leaves just the braces.
            return object.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
        }
    }
}
