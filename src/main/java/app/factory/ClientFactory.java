/*
 * Dagger factory that builds a new Client on every get call, passing it the two stored providers
 * themselves rather than values taken from them.
 */
package app.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientFactory implements Factory {

    private final Provider clientProvider;


    private final Provider context1Provider;

    public ClientFactory(Provider provider, Provider provider2) {
        this.clientProvider = provider;
        this.context1Provider = provider2;
    }

    public static ClientFactory create(Provider provider, Provider provider2) {
        return new ClientFactory(provider, provider2);
    }

    /**
     * Static form that get uses, which can also be called without a factory instance.
     */
    public static Client createClient(Provider provider, Provider provider2) {
        return new Client(provider, provider2);
    }

    @Override
    public Client get() {
        return createClient(this.clientProvider, this.context1Provider);
    }
}
