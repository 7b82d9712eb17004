/*
 * Makes sure YouduService is running whenever a broadcast arrives, then asks KeepAliveService to
 * log in again if needed. When the input method changes, it also raises that flag in two places.
 */
package im.xinda.youdu.ui.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.presenter.KeyboardPresenter;
import im.xinda.youdu.sdk.service.KeepAliveService;
import im.xinda.youdu.sdk.service.YouduService;
import im.xinda.youdu.ui.activities.ChatActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("action : " + intent.getAction());
            if (!YouduService.CREATE) {
                Intent inteService = new Intent(context, YouduService.class);
                // From API 26 a service started from the background must be started as a
                // foreground service, which must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(inteService);
                } else {
                    context.startService(inteService);
                }
            }
            // Runs on every broadcast, whether or not the service was just started.
            KeepAliveService.reloginIfNeeded();

            if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(intent.getAction())) {
                ChatActivity.Companion.setInputMethodChanged(true);
                KeyboardPresenter.saveInputMethodChanged(true);
            }
        }
}
