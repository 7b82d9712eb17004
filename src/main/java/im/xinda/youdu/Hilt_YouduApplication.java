package im.xinda.youdu;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import im.xinda.youdu.ui.app.YouduApp;

public abstract class Hilt_YouduApplication extends YouduApp implements GeneratedComponentManagerHolder {
  /**
   * Guards inject() so the application is injected only once, however often inject() is called.
   */
  private boolean injected = false;

  private final u2.a_2 componentManager = new u2.a_2(
      new ComponentSupplier() {
        @Override
        public Object get() {
          // Builds the singleton component with an app module that wraps this application.
          return DaggerYouduApplication_HiltComponents_SingletonC.builder()
              .appModule(new v2.a_2(Hilt_YouduApplication.this))
              .build();
        }
      });

  protected void inject() {
    if (!injected) {
      injected = true;
      ((YouduApplication_GeneratedInjector) this.generatedComponent()).injectApplication((YouduApplication) w2.b_2.a(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final u2.a_2 componentManager() {
    return componentManager;
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so injected fields are set before YouduApp's
    // onCreate uses them.
    inject();
    super.onCreate();
  }
}
