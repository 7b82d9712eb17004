package app.di;

import dagger.internal.Factory;

import im.xinda.youdu.sdk.storage.YDAccountInfo;

import app.data.AccountDataManager;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() builds a new AccountDataManager from the provider's account info,
 * so nothing is shared between calls.
 */
public final class ClientFactory implements Factory<AccountDataManager> {
  private final Provider<YDAccountInfo> provider;

  public ClientFactory(Provider<YDAccountInfo> provider) {
    this.provider = provider;
  }

  @Override
  public AccountDataManager get() {
    return proxyProvideInstance(provider.get());
  }

  public static ClientFactory create(Provider<YDAccountInfo> provider) {
    return new ClientFactory(provider);
  }

  public static AccountDataManager proxyProvideInstance(YDAccountInfo accountInfo) {
    return new AccountDataManager(accountInfo);
  }
}
