/*
 * Builds the dependency graph by hand, in the shape of a generated Hilt component. A Builder takes
 * the ApplicationContextModule and produces AppComponentImpl. Its initialize wraps a
 * SwitchingProvider in DoubleCheck, so the VoIP service is created lazily and at most once per
 * component. getVoIPService and both service injectors read that same provider, so the app and the
 * push services share one IVoIPService. Activity-retained components are unsupported and throw.
 */
package im.xinda.youdu;

import android.app.Service;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import im.xinda.youdu.bridge.IVoIPService;
import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushService;
import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushServiceFieldInjector;
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgService;
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgServiceFieldInjector;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

import voip.VoIPServiceImpl;

public abstract class AppComponents {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule appModule;

    private Builder() {
    }

    public Builder setAppModule(ApplicationContextModule appModule) {
      // A null module fails here in checkNotNull instead of failing later inside the component.
      this.appModule = (ApplicationContextModule) Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * appModule stays null unless setAppModule was called first; it is passed with its class to
     * Preconditions.checkBuilderRequirement before the component is constructed.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
      // Every build creates an independent component, so two builds give two separate VoIP service
      // instances.
      return new AppComponentImpl(appModule);
    }
  }

  private static final class AppComponentImpl extends AppComponent {
    /**
     * Self reference handed to SwitchingProvider and ServiceBuilder so they can reach appModule
     * and voIPServiceProvider.
     */
    private final AppComponentImpl appComponentImpl = this;

    private final ApplicationContextModule appModule;

    /**
     * Unscoped provider whose every get builds a new VoIPServiceImpl; in this file it is only
     * assigned, and all reads go through voIPServiceProvider.
     */
    private Provider voIPServiceSwitchingProvider;

    /**
     * DoubleCheck wrapper: the first get constructs the service, and each later get returns that
     * same object.
     */
    private Provider voIPServiceProvider;

    private AppComponentImpl(ApplicationContextModule appModuleParam) {
      this.appModule = appModuleParam;
      // Nothing is constructed yet; appModule is already set by the time the first get reads it.
      initialize(appModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule appModuleParam) {
      // Id 0 selects the VoIPServiceImpl branch in SwitchingProvider.get.
      this.voIPServiceProvider = DoubleCheck.provider(this.voIPServiceSwitchingProvider = new SwitchingProvider<VoIPServiceImpl>(appComponentImpl, 0));
    }

    @Override
    public void injectApplication(YouduApplication youduApplication) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.emptySet();
    }

    /**
     * No activity or fragment of the program is a Hilt entry point, so nothing asks for an
     * activity-retained component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      throw new UnsupportedOperationException("no Hilt activities");
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call gives a fresh builder bound to this component, so every service component shares
      // this component's VoIP provider.
      return new ServiceBuilder(appComponentImpl);
    }

    @Override
    public IVoIPService getVoIPService() {
      // The cast is needed because the provider field is a raw type.
      return (IVoIPService) voIPServiceProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Id 0 is the only case; any other id throws AssertionError.
        switch (id) {
          case 0: // VoIPServiceImpl
          // Builds the service from the application Context that the module supplies.
          return (T) new VoIPServiceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule));

          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ServiceBuilder implements YouduApplication_HiltComponents$ServiceC.Builder {
    private final AppComponentImpl appComponentImpl;

    private Service service;

    private ServiceBuilder(AppComponentImpl appComponentImpl) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public ServiceBuilder service(Service service) {
      this.service = (Service) Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public YouduApplication_HiltComponents$ServiceC build() {
      // Fails if service was never set on this builder.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponentImpl, service);
    }
  }

  private static final class ServiceComponentImpl extends YouduApplication_HiltComponents$ServiceC {
    private final AppComponentImpl appComponentImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    /**
     * The service argument is not stored; injection needs only the parent's VoIP provider.
     */
    private ServiceComponentImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void inject(HuaweiPushService huaweiPushService) {
      injectHuaweiPushService(huaweiPushService);
    }

    private HuaweiPushService injectHuaweiPushService(HuaweiPushService instance) {
      // Both push services get the parent's shared instance, which is created here on first use if
      // nothing requested it earlier.
      HuaweiPushServiceFieldInjector.injectVoIPService(instance, (IVoIPService) appComponentImpl.voIPServiceProvider.get());
      return instance;
    }

    @Override
    public void inject(YDHonorMsgService ydHonorMsgService) {
      injectYDHonorMsgService(ydHonorMsgService);
    }

    private YDHonorMsgService injectYDHonorMsgService(YDHonorMsgService instance) {
      YDHonorMsgServiceFieldInjector.injectVoIPService(instance, (IVoIPService) appComponentImpl.voIPServiceProvider.get());
      return instance;
    }
  }
}
