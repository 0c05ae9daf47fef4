package dynamic;

/**
 * An opaque handle to an object, handed out and opened by {@link ObjectHandles}.
 */
public final class ObjectHandle {
    final Object value;

    ObjectHandle(Object value) {
        this.value = value;
    }
}
