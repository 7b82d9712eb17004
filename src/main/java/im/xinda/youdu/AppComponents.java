package im.xinda.youdu;

import android.app.Service;

import dagger.hilt.android.internal.builders.ServiceComponentBuilder;

import im.xinda.youdu.bridge.IVoIPService;
import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushService;
import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushServiceFieldInjector;
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgService;
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgServiceFieldInjector;

import javax.inject.Provider;

import voip.VoIPServiceImpl;

/**
 * Builds the root component, which hands out the VoIP service, and the per-service components that
 * inject that same provider into the Huawei and Honor push services.
 */
public abstract class AppComponents {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private v2.a_2 appModule;

    private Builder() {
    }

    public Builder setAppModule(v2.a_2 appModule) {
      this.appModule = (v2.a_2) y2.d_2.b(appModule);
      return this;
    }

    /**
     * appModule stays null unless setAppModule was called first; it is passed with its class to
     * y2.d_2.a before the component is constructed.
     */
    public AppComponent build() {
      y2.d_2.a(appModule, v2.a_2.class);
      return new AppComponentImpl(appModule);
    }
  }

  private static final class AppComponentImpl extends AppComponent {
    /**
     * Self-alias handed to the providers and builders, so they all reach this same component
     * instance.
     */
    private final AppComponentImpl appComponentImpl = this;

    private final v2.a_2 appModule;

    private Provider voIPServiceSwitchingProvider;

    private Provider voIPServiceProvider;

    private AppComponentImpl(v2.a_2 appModuleParam) {
      this.appModule = appModuleParam;
      initialize(appModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final v2.a_2 appModuleParam) {
      // Every consumer reads voIPServiceProvider. voIPServiceSwitchingProvider alone builds a new
      // VoIPServiceImpl on each get, so consumers must not use it directly.
      this.voIPServiceProvider = y2.b_2.a(this.voIPServiceSwitchingProvider = new SwitchingProvider<VoIPServiceImpl>(appComponentImpl, 0));
    }

    @Override
    public void injectApplication(YouduApplication youduApplication) {
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceBuilder(appComponentImpl);
    }

    @Override
    public IVoIPService getVoIPService() {
      // This unchecked cast holds only while provider id 0 yields an object implementing
      // IVoIPService.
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
        // Ids are assigned in initialize. An id with no case fails with AssertionError on the
        // first get, not when the component is built.
        switch (id) {
          case 0: // VoIPServiceImpl
          return (T) new VoIPServiceImpl(v2.b_2.a(appComponentImpl.appModule));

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
      this.service = (Service) y2.d_2.b(service);
      return this;
    }

    @Override
    public YouduApplication_HiltComponents$ServiceC build() {
      y2.d_2.a(service, Service.class);
      return new ServiceComponentImpl(appComponentImpl, service);
    }
  }

  private static final class ServiceComponentImpl extends YouduApplication_HiltComponents$ServiceC {
    private final AppComponentImpl appComponentImpl;

    private final ServiceComponentImpl serviceComponentImpl = this;

    /**
     * serviceParam is not kept, because both injections need only the root component's provider.
     */
    private ServiceComponentImpl(AppComponentImpl appComponentImpl, Service serviceParam) {
      this.appComponentImpl = appComponentImpl;
    }

    @Override
    public void inject(HuaweiPushService huaweiPushService) {
      injectHuaweiPushService(huaweiPushService);
    }

    private HuaweiPushService injectHuaweiPushService(HuaweiPushService instance) {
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
