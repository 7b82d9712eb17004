package im.xinda.youdu.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.utils.RightCheckManager;
import im.xinda.youdu.utils.DensityUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	public static long lastChangeTime = 0;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("receive Connectivity Change in process:" + android.os.Process.myPid() + " thread:" + Thread.currentThread().getId());
        
        if (DensityUtils.isNetworkConnected()) {
        	// Runs the rights check at most once per 100 ms. For example, after a check at 1000
        	// ms, an event at 1050 is ignored and one at 1100 runs. Since lastChangeTime starts at
        	// 0, the first connected event always passes.
        	if (System.currentTimeMillis() >= lastChangeTime  + 100) {
                lastChangeTime = System.currentTimeMillis();
                RightCheckManager.instance().checkRightNow();
        	}
        }
    }
}
