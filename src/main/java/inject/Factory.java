package inject;

import provider.Provider;

/**
 * A provider that builds its value from other providers.
 */
public interface Factory<T> extends Provider<T> {
}
