package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import voip.VoIPServiceImpl;

/**
 * Dagger factory. Every get() builds a new VoIPServiceImpl from whatever Context the provider
 * returns, with no caching.
 */
public final class ContextFactory implements Factory<VoIPServiceImpl> {
  private final Provider<Context> provider;

  public ContextFactory(Provider<Context> provider) {
    this.provider = provider;
  }

  @Override
  public VoIPServiceImpl get() {
    return proxyProvideInstance(provider.get());
  }

  public static ContextFactory create(Provider<Context> provider) {
    return new ContextFactory(provider);
  }

  public static VoIPServiceImpl proxyProvideInstance(Context context) {
    return new VoIPServiceImpl(context);
  }
}
