package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() builds a new ContextBoundService from whatever Context the provider
 * returns, with no caching.
 */
public final class ContextFactory implements Factory<ContextBoundService> {
  private final Provider<Context> provider;

  public ContextFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public ContextBoundService get() {
    return proxyProvideInstance(provider.get());
  }

  public static ContextFactory create(Provider<Context> provider) {
    return new ContextFactory(provider);
  }

  public static ContextBoundService proxyProvideInstance(Context context) {
    return new ContextBoundService(context);
  }
}
