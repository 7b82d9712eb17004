/*
 * Installs, at most once per process, a hook on the "callApplicationOnCreate" method through the
 * registry returned by HookRegistryProvider. When the hooked call gets an Application as its first
 * argument, the hook starts Foreground tracking on that Application and registers this singleton
 * as a listener. Foreground then reports app-wide foreground and background changes, and this
 * class passes each one to the native becomeFront or becomeBack method.
 */
package com.garsadex.lifecyclemonitor;

import android.app.Application;

import com.garsadex.sandbox.hook.proxy.MethodHook;
import com.garsadex.sandbox.stub.instrumentation.HookRegistryProvider;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

/**
 * activity 前后台生命周期类
 */
public class ActivityLifeManager implements Foreground.ForegroundListener {
    /**
     * Read and written only inside the synchronized setUp, so concurrent or repeated setUp calls
     * register the hook a single time.
     */
    private boolean hooksInstalled = false;

    private HookRegistryProvider hookRegistry;

    private static final class ActivityLifeManagerHolder {
        public static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
    }

    private ActivityLifeManager() {
    }

    public static final ActivityLifeManager getInstance() {
        return ActivityLifeManagerHolder.INSTANCE;
    }

    /**
     * 设置 activity 生命周期回调
     */
    public static synchronized void setUp() {
        // The flag becomes true even when getHookRegistry returned null and no hook was
        // registered, so a later setUp does not try again.
        if (!getInstance().hooksInstalled) {
            SFLogN.info("ActivityLifeManager",
                    "ActivityLifeManager setUpActivityLifeCallBack");

            getInstance().hookRegistry = HookRegistryProvider.getHookRegistry();
            getInstance().installApplicationHook();
            getInstance().hooksInstalled = true;
        }
    }

    private void installApplicationHook() {
        if (null != hookRegistry) {
            // The hook is registered only when a registry exists; with a null registry, Foreground
            // is never initialised through this path.
            hookRegistry.registerHook(new MethodHook() {
                @Override
                public Object invoke(Object obj, Method method, Object... args) {
                    // Only an Application first argument starts tracking; any other argument is
                    // just logged, and in both branches super.invoke runs so the hooked method
                    // still proceeds.
                    if (args[0] instanceof Application) {
                        SFLogN.debug("ActivityLifeManager", "hook callApplicationOnCreate call");
                        Foreground.init((Application) args[0]);
                        // addListener ignores an equal listener already present, so if the hooked
                        // method runs again this singleton is still notified once per transition.
                        Foreground.get().addListener(ActivityLifeManager.this);
                    } else {
                        SFLogN.debug("ActivityLifeManager", "hook callApplicationOnCreate compatible errno");
                    }
                    return super.invoke(obj, method, args);
                }

                @Override
                public String getMethodName() {
                    return "callApplicationOnCreate";
                }
            });
        }
    }

    public static native void becomeFront();

    public static native void becomeBack();

    @Override
    public void onBecameForeground() {
        SFLogN.info("ActivityLifeManager", "onBecameForeground");
        // Called on the same thread that delivered the Foreground dispatch, before the logged
        // foreground transition finishes.
        becomeFront();
    }

    @Override
    public void onBecameBackground() {
        SFLogN.info("ActivityLifeManager", "onBecameBackground");
        becomeBack();
    }
}
