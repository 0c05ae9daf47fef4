package provider;

/**
 * Gives a value when asked.
 */
public interface Provider<T> {

    T get();
}
