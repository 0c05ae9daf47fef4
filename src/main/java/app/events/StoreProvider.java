/*
 * Builds a new Store from three injected providers: a Context, a name string and an Integer size
 * setting. Each is read again on every get call, so each call yields a separate Store instance.
 */
package app.events;

import android.content.Context;

import inject.Factory;
import provider.Provider;

public final class StoreProvider implements Factory {
  private final Provider contextProvider;

  private final Provider nameProvider;

  private final Provider sizeProvider;

  public StoreProvider(Provider contextProvider, Provider nameProvider, Provider sizeProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.sizeProvider = sizeProvider;
  }

  public static StoreProvider create(Provider contextProvider, Provider nameProvider,
      Provider sizeProvider) {
    return new StoreProvider(contextProvider, nameProvider, sizeProvider);
  }

  public static Store newStore(Context context, String name,
      int sizeConfig) {
    return new Store(context, name, sizeConfig);
  }

  @Override
  public Store get() {
    // The Integer from sizeProvider is auto-unboxed to int for newStore, so a null value there
    // throws NullPointerException.
    return newStore((Context) contextProvider.get(), (String) nameProvider.get(), (Integer) sizeProvider.get());
  }
}
