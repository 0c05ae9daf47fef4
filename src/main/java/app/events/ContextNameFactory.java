/*
 * Supplies a package-name string: each get call takes a Context from the injected provider, passes
 * it to AppPackage.packageName and rejects a null result through Checks.checkNotNull.
 */
package app.events;

import android.content.Context;

import common.Checks;
import inject.Factory;
import provider.Provider;

public final class ContextNameFactory implements Factory {
  private final Provider contextProvider;

  public ContextNameFactory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextNameFactory create(Provider contextProvider) {
    return new ContextNameFactory(contextProvider);
  }

  /**
   * Throws with this message when AppPackage.packageName returns null, because this provided value is
   * declared non-null.
   */
  public static String providePackageName(Context context) {
    return Checks.checkNotNull(AppPackage.packageName(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    // A fresh Context is fetched from the provider on every call, and no result is cached here.
    return providePackageName((Context) contextProvider.get());
  }
}
