/*
 * Logs, in debug builds only, whether a close-system-dialogs broadcast came from the Home key or
 * the recent-apps key, judged by its reason extra.
 */
package im.xinda.youdu.ui.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import im.xinda.youdu.sdk.lib.log.Logger;

public class HomeBroadcastReceiver extends BroadcastReceiver {

    String reasonKey = "reason";
    String homeKeyValue = "homekey";
    String recentAppsKeyValue = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        //监听Android系统的“Home”键;
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        {
            String reason = intent.getStringExtra(reasonKey);
            // TextUtils.equals is null-safe, so an intent without a reason extra matches neither
            // branch and logs nothing.
            if (TextUtils.equals(reason, homeKeyValue)) {
                if (Logger.DEBUG) Logger.debug("home");
            } else if (TextUtils.equals(reason, recentAppsKeyValue)) {
                if (Logger.DEBUG) Logger.debug("home long");
            }
        }
    }
}
