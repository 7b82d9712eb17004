/*
 * Keeps weak lists of flow info listeners and flow exception listeners, and ties each list to a
 * native listener. The first registration into an empty list starts the native side and stores its
 * handle. An unregistration that leaves the list empty stops the native side and clears the
 * handle. Listeners are held through WeakReference, so the manager does not keep them alive, and
 * collected entries are skipped during dispatch. Each list is its own lock, so work on one list is
 * serialized while the two lists stay independent. getFlowInfo reads the current flow snapshot
 * straight from native code.
 */
package com.garsadex.vpn.business.flow;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class FlowManager {

    public static String TAG = "FlowManager";

    /**
     * Guarded by synchronizing on the list itself; the native info listener runs while this list
     * is non-empty.
     */
    private ArrayList<WeakReference<FlowInfoListener>> mFlowInfoListeners =
            new ArrayList<WeakReference<FlowInfoListener>>();

    private ArrayList<WeakReference<FlowExceptionListener>> mFlowExceptionListener =
            new ArrayList<WeakReference<FlowExceptionListener>>();

    /**
     * Handles from the native start calls; each is reset to zero when an unregister empties its
     * list.
     */
    private long mNativeFlowInfoListenerPtr = 0;
    private long mNativeFlowExceptionListenerPtr = 0;


    private static final class InstanceHolder {
        private static final FlowManager INSTANCE = new FlowManager();
    }

    public static final FlowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void dispatchFlowExceptionEvent() {
        synchronized (mFlowExceptionListener) {
            // Callbacks must not register or unregister on this list. Java locks are reentrant, so
            // the change would reach the list during the loop and the iterator would throw
            // ConcurrentModificationException.
            for (WeakReference<FlowExceptionListener> iter : mFlowExceptionListener) {
                if (iter == null) {
                    continue;
                }
                FlowExceptionListener flowExceptionListener = iter.get();
                // The referent was already garbage-collected; the stale entry stays in the list,
                // and only the null check here keeps it from being called.
                if (flowExceptionListener == null) {
                    continue;
                }
                flowExceptionListener.onFlowException();
            }
        }

    }

    private void dispatchFlowInfoChangeEvent(FlowInfo flowInfo) {
        synchronized (mFlowInfoListeners) {
            for (WeakReference<FlowInfoListener> iter : mFlowInfoListeners) {
                if (iter == null) {
                    continue;
                }
                FlowInfoListener flowInfoListener = iter.get();
                if (flowInfoListener == null) {
                    continue;
                }
                flowInfoListener.onFlowInfoChanged(flowInfo);
            }
        }
    }

    public FlowInfo getFlowInfo() {
        return nativeGetFlowInfo();
    }

    public void registerFlowExceptionListener(FlowExceptionListener flowExceptionListener) {
        if (flowExceptionListener == null) {
            SFLogN.info(TAG, "register IFlowInfoListener is null, invalid arugment.");
        }

        synchronized (mFlowExceptionListener) {
            // The size is checked before adding, so the native listener starts only when the list
            // goes from empty to one entry. Registering the same listener twice creates two
            // entries and two callbacks per event.
            if (mFlowExceptionListener.size() == 0) {
                mNativeFlowExceptionListenerPtr = nativeStartFlowExceptionListener();
            }
            WeakReference<FlowExceptionListener> iter = new WeakReference<FlowExceptionListener>(
                    flowExceptionListener);
            mFlowExceptionListener.add(iter);
        }
    }

    public void registerFlowInfoListener(FlowInfoListener flowInfoListener) {
        if (flowInfoListener == null) {
            SFLogN.info(TAG, "register IFlowInfoListener is null, invalid arugment.");
        }

        synchronized (mFlowInfoListeners) {
            if (mFlowInfoListeners.size() == 0) {
                mNativeFlowInfoListenerPtr = nativeStartFlowInfoListener();
            }
            WeakReference<FlowInfoListener> iter = new WeakReference<FlowInfoListener>(
                    flowInfoListener);
            mFlowInfoListeners.add(iter);
        }
    }

    public void unregisterFlowExceptionListener(FlowExceptionListener flowExceptionListener) {
        if (flowExceptionListener == null) {
            SFLogN.info(TAG, "unregister IFlowInfoListener is null, invalid arugment.");
        }
        synchronized (mFlowExceptionListener) {
            Iterator<WeakReference<FlowExceptionListener>> iterator = mFlowExceptionListener
                    .iterator();
            while (iterator.hasNext()) {
                WeakReference<FlowExceptionListener> refListener = iterator.next();
                // The identity comparison removes every entry for this listener, duplicates
                // included. A null argument matches the entries whose referent has been collected.
                if (refListener.get() == flowExceptionListener) {
                    iterator.remove();
                }
            }
            // When the list becomes empty the native listener is stopped, so the next registration
            // starts it again.
            if (mFlowExceptionListener.size() == 0) {
                nativeStopFlowExceptionListener(mNativeFlowExceptionListenerPtr);
                mNativeFlowExceptionListenerPtr = 0;
            }
        }
    }

    public void unregisterFlowInfoListener(FlowInfoListener flowInfoListener) {
        if (flowInfoListener == null) {
            SFLogN.info(TAG, "unregister IFlowInfoListener is null, invalid arugment.");
        }
        synchronized (mFlowInfoListeners) {
            Iterator<WeakReference<FlowInfoListener>> iterator = mFlowInfoListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<FlowInfoListener> refListener = iterator.next();
                if (refListener.get() == flowInfoListener) {
                    iterator.remove();
                }
            }
            // The info list follows the same rule: removing its last entry stops native info
            // notifications.
            if (mFlowInfoListeners.size() == 0) {
                nativeStopFlowInfoListener(mNativeFlowInfoListenerPtr);
                mNativeFlowInfoListenerPtr = 0;
            }
        }
    }

    private native long nativeStartFlowExceptionListener();

    private native long nativeStartFlowInfoListener();

    private native void nativeStopFlowExceptionListener(long ptr);

    private native void nativeStopFlowInfoListener(long ptr);

    private native FlowInfo nativeGetFlowInfo();

}
