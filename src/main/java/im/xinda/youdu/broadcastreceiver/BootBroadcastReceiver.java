/*
 * Starts the background service on every broadcast it receives, whatever the action. On an
 * input-method change it also sets the chat screen's flag in memory and saves it through
 * SettingsStore, so the change is still known after the process restarts.
 */
package im.xinda.youdu.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.xinda.youdu.activities.ChatActivity;
import im.xinda.youdu.common.SettingsStore;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.service.YouduService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("action : " + intent.getAction());
		context.startService(new Intent(context, YouduService.class));
		
		if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(intent.getAction())) {
			ChatActivity.inputMethodChanged = true;
			SettingsStore.saveInputMethodChanged(true);
		}
	}
}
