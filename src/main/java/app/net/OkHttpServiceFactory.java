/*
 * Dagger factory that builds an ApiClient2 around an OkHttpClient taken from the injected
 * provider; provideService holds the construction so it can also be called without the factory.
 */
package app.net;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpServiceFactory implements Factory {
    private final Provider clientProvider;

    public OkHttpServiceFactory(Provider provider) {
        this.clientProvider = provider;
    }

    public static OkHttpServiceFactory create(Provider provider) {
        return new OkHttpServiceFactory(provider);
    }

    public static ApiClient2 provideService(OkHttpClient okHttpClient) {
        return new ApiClient2(okHttpClient);
    }

    @Override // javax.inject.Provider
    public ApiClient2 get() {
        // A new ApiClient2 is built on every get call, with nothing cached at this level.
        return provideService((OkHttpClient) this.clientProvider.get());
    }
}
