/*
 * Lets only one dialog show at a time, using three queues by weight (LOW, MEDIA, HIGH). init must
 * run first, which checkShowEnable and dismissDialog enforce. Before showing, a caller asks
 * checkShowEnable. That call queues the dialog under its weight and makes it the shown entry,
 * unless a live dialog of equal or greater weight is already showing. A lighter shown dialog is
 * dismissed instead. dismissDialog removes the shown entry's queue head and calls showNext, which
 * takes the head of the highest non-empty queue. Entries hold weak references, so a collected
 * dialog or activity makes its entry be dropped.
 */
package com.garsadex.sdk.utils.dialog;

import android.app.Activity;
import android.util.Pair;

import com.garsadex.lifecyclemonitor.Foreground;
import com.garsadex.sandbox.common.Checks;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogManager {

    private static final String TAG = "DialogManager";
    /**
     * Filled only by init; before that every lookup returns null.
     */
    private Map<DialogWeight, Queue<DialogEntry>> queueMap = new HashMap<>();
    private Queue<DialogEntry> mLowQueue = new ConcurrentLinkedQueue<>();
    private Queue<DialogEntry> mMediaQueue = new ConcurrentLinkedQueue<>();
    private Queue<DialogEntry> mHighQueue = new ConcurrentLinkedQueue<>();
    /**
     * Pairs the shown entry with the queue it was added to, so that queue's head can be polled
     * when the dialog closes or is replaced.
     */
    private Pair<DialogEntry, Queue<DialogEntry>> mShowing = null;
    /**
     * Guards mShowing and the queue changes in checkShowEnable, dismissDialog and the clear
     * methods.
     */
    private final Object mLock = new Object();
    private AtomicBoolean mIsInit = new AtomicBoolean(false);

    /**
     * Empties every queue and forgets the shown entry without dismissing its dialog.
     */
    private void clearAll() {
        synchronized(mLock) {
            mLowQueue.clear();
            mMediaQueue.clear();
            mHighQueue.clear();
            mShowing = null;
        }

    }

    private void clearQueue(Queue<DialogEntry> queue) {
        synchronized(mLock) {
            // Dismisses the shown dialog only if its entry sits in this queue, then empties the
            // queue.
            if (queue.contains(mShowing.first)) {
                mShowing.first.dialogRef.get().dismiss();
            }
            queue.clear();
        }

    }

    public static final DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Takes the head of the highest non-empty queue. The entry is removed when it cannot be
     * shown (a reference was cleared or its activity is not on top), and no other entry is tried
     * in that call. A shown entry stays at the head until it is dismissed.
     */
    private void showNext() {
        Queue<DialogEntry> triggerQueue = null;
        if (!mHighQueue.isEmpty()) {
            triggerQueue = mHighQueue;
        } else if (!mMediaQueue.isEmpty()) {
            triggerQueue = mMediaQueue;
        } else if (!mLowQueue.isEmpty()) {
            triggerQueue = mLowQueue;
        } else {
            triggerQueue = null;
        }
        if (triggerQueue == null) {
            return ;
        }
        DialogEntry pe = triggerQueue.peek();
        if (pe.activityRef.get() == null || pe.dialogRef.get() == null) {
            triggerQueue.poll();
            return;
        }
        if (pe.activityRef.get() != Foreground.get().getTopActivity()) {
            triggerQueue.poll();
            return;
        }
        // showNext runs under mLock, because its only shown caller, dismissDialog, holds it.
        mShowing = new Pair<>(pe, triggerQueue);
        pe.dialogRef.get().showIDialog();
    }

    public boolean checkShowEnable(Activity activity, IDialog iDialog) {
        Checks.checkState(mIsInit.get());
        Checks.checkNotNull(iDialog, "DialogManager checkShowEnable error!iDialog object is null!");
        SFLogN.info(TAG, "checkShowEnable IDialog:" + iDialog.toString());
        synchronized(mLock) {
            boolean show = true;
            if (mShowing != null) {
                // A shown entry whose dialog or activity was collected, or whose activity is no
                // longer on top, is treated as stale: its queue head is polled and nothing counts
                // as showing.
                if (mShowing.first.dialogRef.get() == null || mShowing.first.activityRef.get() == null
                        || mShowing.first.activityRef.get() != Foreground.get().getTopActivity()) {
                    mShowing.second.poll();
                    mShowing = null;
                } else {
                    // Equal weight also blocks. E.g. a MEDIA dialog showing and a new MEDIA
                    // request gives false, but the new entry is still queued below and can be
                    // shown later by showNext.
                    if (mShowing.first.dialogRef.get().getWeight().weight() >= iDialog.getWeight().weight()) {
                        SFLogN.info(TAG, "now weight higher dialog is showing...");
                        show = false;
                    } else {
                        // A lighter dialog is removed from its queue and dismissed, so the caller
                        // may show the new one.
                        mShowing.second.poll();
                        mShowing.first.dialogRef.get().dismiss();
                        show = true;
                    }
                }
            }
            // The entry is queued even when show is false, so a blocked dialog waits its turn.
            DialogEntry de = new DialogEntry(iDialog, activity);
            Queue<DialogEntry> queue = queueMap.get(iDialog.getWeight());
            if (queue != null) {
                queue.add(de);
            }
            if (show) {
                SFLogN.info(TAG, "showDialog IDialog: " + iDialog.toString());
                mShowing = new Pair<>(de, queue);
            }
            return show;
        }
    }

    public void dismissDialog(IDialog iDialog) {
        SFLogN.info(TAG, "dismissDialog called:" + SFLogN.getCallerInfo());
        Checks.checkState(mIsInit.get());
        Checks.checkNotNull(iDialog, "DialogManager dismissDialog error!iDialog object is null!");
        SFLogN.info(TAG, "dismissDialog IDialog:" + iDialog.toString());
        synchronized(mLock) {
            if (mShowing == null) {
                SFLogN.warn2(TAG, "dismissDialog failed!", " Showing Dialog is null");
                return;
            }
            // Only the shown dialog matches; dismissing one that is merely queued changes nothing.
            if (mShowing.first.dialogRef.get() == iDialog) {
                SFLogN.info(TAG, "dismissDialog found!");
                mShowing.second.poll();
                mShowing = null;
                showNext();
            }
        }
    }

    public void init() {
        // Repeated calls return at once, so the weight-to-queue map is built only once.
        if (mIsInit.get()) {
            return;
        }
        mIsInit.set(true);
        queueMap.put(DialogWeight.LOW, mLowQueue);
        queueMap.put(DialogWeight.MEDIA, mMediaQueue);
        queueMap.put(DialogWeight.HIGH, mHighQueue);
    }

    private static final class InstanceHolder {
        private static final DialogManager instance = new DialogManager();
    }

    /**
     * Weak references let a dialog and its activity be collected while queued; showNext and
     * checkShowEnable drop entries whose references are cleared.
     */
    private static class DialogEntry {
        WeakReference<IDialog> dialogRef;
        WeakReference<Activity> activityRef;

        DialogEntry(IDialog iDialog, Activity activity) {
            dialogRef = new WeakReference<>(iDialog);
            activityRef = new WeakReference<>(activity);
        }
    }
}
