package app.di;

import dagger.internal.Factory;

import app.core.AppDependencies;

import app.data.AccountDataManager;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() builds a new AccountDataManager from the provider's AppDependencies,
 * so nothing is shared between calls.
 */
public final class ClientFactory implements Factory<AccountDataManager> {
  private final Provider<AppDependencies> provider;

  public ClientFactory(Provider<AppDependencies> provider) {
    this.provider = provider;
  }

  @Override
  public AccountDataManager get() {
    return proxyProvideInstance(provider.get());
  }

  public static ClientFactory create(Provider<AppDependencies> provider) {
    return new ClientFactory(provider);
  }

  public static AccountDataManager proxyProvideInstance(AppDependencies appDependencies) {
    return new AccountDataManager(appDependencies);
  }
}
