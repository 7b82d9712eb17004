/*
 * On each keep-alive alarm, logs and hands the work to KeepAliveService through
 * WakefulIntentService, which holds a wake lock so the device stays awake until the service has
 * done its work.
 */
package im.xinda.youdu.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.service.KeepAliveService;

public class KeepAliveAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.info("received keep alive alarm");

    	WakefulIntentService.sendWakefulWork(context, KeepAliveService.class);
    }
}
