/*
 * Tracks whether the application as a whole is in the foreground by watching every activity's
 * lifecycle callbacks, and relays each callback unchanged to a list of proxy callbacks. A started
 * or resumed activity that is not changing configuration sets the shared foreground flag and
 * notifies ForegroundListeners on the false-to-true edge. A pause schedules a check CHECK_DELAY
 * milliseconds later, and a stop runs it at once; the check clears the flag only if the ceased
 * activity is still the current one. Start and resume cancel a pending check, so switching between
 * activities within the delay does not report a background change.
 */
package com.garsadex.lifecyclemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground implements SFBaseActivityLifeCycleCallbacks {
    /**
     * Milliseconds passed to handler.postDelayed between a pause and the delayed background check.
     */
    public static final long CHECK_DELAY = 2000;
    public static final String TAG = "Foreground-sdk";

    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;
    private boolean foreground;
    /**
     * Last started or resumed activity; it survives a pause and is cleared on destroy only if it
     * is still the same instance.
     */
    private Activity current;
    /**
     * A Handler built with no arguments binds to the looper of the thread that first creates the
     * singleton, and throws if that thread has no Looper, so get() must first be called on a
     * looper thread.
     */
    private Handler handler = new Handler();
    private ArrayList<ForegroundListener> listeners = new ArrayList<ForegroundListener>(4);
    private ArrayList<SFBaseActivityLifeCycleCallbacks> mProxyListeners = new ArrayList<SFBaseActivityLifeCycleCallbacks>(4);
    /**
     * Holds only the most recently posted check; every removeCallbacks cancels that one runnable.
     */
    private Runnable check;
    /**
     * Set on resume and cleared on pause, so unlike current it is null while no activity is
     * resumed.
     */
    private Activity mForegroundActivity;

    private static class ForegroundHolder {
        final static Foreground INSTANCE = new Foreground();
    }

    /**
     * Copies the listeners under the lock and calls them outside it, so a listener may add or
     * remove listeners during dispatch without ConcurrentModificationException; such changes apply
     * from the next dispatch.
     */
    private void dispatchBecameForeground() {
        int size = 0;
        ForegroundListener[] foregroundListeners = null;
        synchronized (this) {
            if (listeners.isEmpty()) {
                SFLogN.debug(TAG, "listeners is Empty");
                return;
            }
            size = listeners.size();
            foregroundListeners = new ForegroundListener[size];
            listeners.toArray(foregroundListeners);
        }
        for (int i = 0; i < size; i++) {
            ForegroundListener foregroundListener = foregroundListeners[i];
            SFLogN.debug(TAG, "dispatchBecameForeground -- " + foregroundListener.toString());
            foregroundListener.onBecameForeground();
        }
    }

    private void dispatchBecameBackground() {
        int size = 0;
        ForegroundListener[] foregroundListeners = null;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            size = listeners.size();
            foregroundListeners = new ForegroundListener[size];
            listeners.toArray(foregroundListeners);
        }
        for (int i = 0; i < size; i++) {
            foregroundListeners[i].onBecameBackground();
        }
    }

    public static Foreground get() {
        return ForegroundHolder.INSTANCE;
    }

    /**
     * Each call registers the singleton again with the given Application and returns that same
     * instance.
     */
    public static Foreground init(Application app) {
        SFLogN.info(TAG, "Foreground init");
        final Foreground instance = Foreground.get();
        app.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatchOnActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
        dispatchOnActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Proxies see the pause before mForegroundActivity is cleared and any check is scheduled.
        dispatchOnActivityPaused(activity);

        SFLogN.info(TAG, "onActivityPaused:" + activity);
        mForegroundActivity = null;

        // A configuration change recreates and resumes the activity, so no background check is
        // scheduled for it.
        if (activity.isChangingConfigurations())
            return;
        // The weak reference lets the activity be collected during the delay; a collected activity
        // reaches onActivityCeased as null and changes nothing.
        WeakReference<Activity> weakReference = new WeakReference<Activity>(activity);
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                onActivityCeased(weakReference.get());
            }
        }, CHECK_DELAY);
    }

    /**
     * Example: A pauses and B starts, setting current to B and cancelling the check; when A stops,
     * A != current, so foreground stays true. If the user leaves instead, A stops while current is
     * still A, foreground becomes false and listeners are told once.
     */
    private void onActivityCeased(Activity activity) {
        if (foreground && activity == current) {
            if (activity == null) {
                return;
            }
            if (activity.isChangingConfigurations())
                return;
            foreground = false;
            SFLogN.warn(TAG, "went background");
            dispatchBecameBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SFLogN.info(TAG, "onActivityResumed:" + activity);
        current = activity;
        mForegroundActivity = activity;
        if (check != null)
            handler.removeCallbacks(check);
        // Normally onActivityStarted has already set foreground, so this branch notifies only when
        // a resume still finds the flag false.
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            SFLogN.warn(TAG, "AppLock became foreground start!");
            dispatchBecameForeground();
            SFLogN.warn(TAG, "AppLock became foreground end!");
        }
        // Set unconditionally, so even a resume during a configuration change or with a null
        // activity marks the app foreground, without notifying listeners.
        foreground = true;
        // Proxies get onActivityResumed after the foreground listeners have run, whereas on pause
        // they are called first.
        dispatchOnActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatchOnActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = activity;
        if (check != null)
            handler.removeCallbacks(check);
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            SFLogN.warn(TAG, "AppLock became foreground start!");
            dispatchBecameForeground();
            SFLogN.warn(TAG, "AppLock became foreground end!");
            // Here the flag is set after listeners run, so a listener calling isForeground during
            // this dispatch still sees false.
            foreground = true;
        }
        dispatchOnActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Cancels the delayed check scheduled by the pause and runs the same check immediately
        // with the stopped activity.
        if (check != null)
            handler.removeCallbacks(check);
        onActivityCeased(activity);
        dispatchOnActivityStopped(activity);
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    /**
     * Duplicates are found with equals through contains; a second add is logged and ignored.
     */
    public void addListener(ForegroundListener listener) {
        synchronized (this) {
            if (listeners.contains(listener)) {
                SFLogN.info(TAG, "addListener duplication");
                return;
            }
            listeners.add(listener);
        }
    }

    public void removeListener(ForegroundListener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public Activity getForegroundActivity() {
        return mForegroundActivity;
    }

    /**
     * There is no duplicate check, so callbacks added twice receive every event twice;
     * removeProxyListener takes out one occurrence per call.
     */
    public void addProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
        synchronized (this) {
            mProxyListeners.add(listener);
        }
    }

    public void removeProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
        synchronized (this) {
            mProxyListeners.remove(listener);
        }
    }

    public Activity getTopActivity() {
        return current;
    }

    /**
     * Each proxy dispatch helper snapshots mProxyListeners under the lock and calls them outside
     * it, as dispatchBecameForeground does.
     */
    private void dispatchOnActivityCreated(Activity activity, Bundle savedInstanceState) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityCreated(activity, savedInstanceState);
        }
    }

    private void dispatchOnActivityStopped(Activity activity) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityStopped(activity);
        }
    }

    private void dispatchOnActivityStarted(Activity activity) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityStarted(activity);
        }
    }

    private void dispatchOnActivityResumed(Activity activity) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityResumed(activity);
        }
    }

    private void dispatchOnActivityPaused(Activity activity) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityPaused(activity);
        }
    }

    private void dispatchOnActivityDestroyed(Activity activity) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivityDestroyed(activity);
        }
    }

    private void dispatchOnActivitySaveInstanceState(Activity activity, Bundle outState) {
        int size = 0;
        SFBaseActivityLifeCycleCallbacks[] proxyListeners = null;
        synchronized (this) {
            if (mProxyListeners.isEmpty()) {
                return;
            }
            size = mProxyListeners.size();
            proxyListeners = new SFBaseActivityLifeCycleCallbacks[size];
            mProxyListeners.toArray(proxyListeners);
        }
        for (int i = 0; i < size; i++) {
            proxyListeners[i].onActivitySaveInstanceState(activity, outState);
        }
    }
}
