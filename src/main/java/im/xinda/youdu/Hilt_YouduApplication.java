/*
 * Application base that builds the singleton DI component lazily through
 * ApplicationComponentManager. It injects the application's fields once, in onCreate, before the
 * superclass's onCreate runs.
 */
package im.xinda.youdu;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import im.xinda.youdu.ui.app.YouduApp;

public abstract class Hilt_YouduApplication extends YouduApp implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      new ComponentSupplier() {
        @Override
        public Object get() {
          // The component gets an ApplicationContextModule wrapping this application, so bindings
          // that need the application context receive this instance.
          return AppComponents.builder()
              .setAppModule(new ApplicationContextModule(Hilt_YouduApplication.this))
              .build();
        }
      });

  protected void inject() {
    // The flag turns repeat calls into no-ops, so fields are injected at most once per instance.
    if (!injected) {
      injected = true;
      ((YouduApplication_GeneratedInjector) this.generatedComponent()).injectApplication(UnsafeCasts.<YouduApplication>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
