package im.xinda.youdu.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b.a.a.b;

import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.service.KeepAliveService;

public class KeepAliveAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.info("received keep alive alarm");

    	// Every alarm is forwarded to KeepAliveService. The receiver does no other work itself.
    	b.sendWakefulWork(context, KeepAliveService.class);
    }
}
