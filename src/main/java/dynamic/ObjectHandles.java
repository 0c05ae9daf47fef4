package dynamic;

/**
 * Wraps objects in handles and opens them again.
 */
public final class ObjectHandles {

    private ObjectHandles() {
    }

    public static ObjectHandle wrap(Object value) {
        return new ObjectHandle(value);
    }

    public static Object unwrap(ObjectHandle handle) {
        return handle.value;
    }
}
