/*
 * Rewrites two custom download broadcasts into the matching platform download actions and re-sends
 * them to the receiving app's own package. The rewriting receiver is held by a single instance
 * that is reached through getInstance.
 */
package com.garsadex.sdk.sandbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DownloadEventForwarder {

    public boolean isEnabled() {
        return true;
    }

    public static DownloadEventForwarder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DownloadEventForwarder() {
    }

    /**
     * Any action other than the two custom ones returns early, so nothing is re-sent for unrelated
     * broadcasts.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, which matches neither constant and takes the
            // early return instead of failing on setAction.
            String action = intent != null ? intent.getAction() : null;
            if ("com.garsadex.downloads.action.DOWNLOAD_COMPLETE".equals(action)) {
                intent.setAction("android.intent.action.DOWNLOAD_COMPLETE");
            } else if ("com.garsadex.downloads.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
                intent.setAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
            } else {
                return;
            }
            // The same intent object is changed in place and then re-sent, carrying the new action
            // and this boolean flag.
            intent.putExtra("extra_from_self", true);
            // Limits delivery to the context's own package, so no other app receives the rewritten
            // broadcast.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    };

    /**
     * The holder is initialised on the first getInstance call, and class initialisation then
     * builds the instance exactly once, even across threads.
     */
    private static class InstanceHolder {
        static final DownloadEventForwarder INSTANCE = new DownloadEventForwarder();
    }
}
