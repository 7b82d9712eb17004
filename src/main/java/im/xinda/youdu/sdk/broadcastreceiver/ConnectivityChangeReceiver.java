package im.xinda.youdu.sdk.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.utils.NetworkDetector;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	public static long lastChangeTime = 0;

	/** Connectivity broadcasts reach only receivers registered at run time. */
	public static void register(Context context) {
		context.registerReceiver(new ConnectivityChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("receive Connectivity Change in process:" + android.os.Process.myPid() + " thread:" + Thread.currentThread().getId());
        
        if (NetworkDetector.queryNetworkType(context) != 0) {
        	// Runs the network detection at most once per 100 ms. For example, after a check at 1000
        	// ms, an event at 1050 is ignored and one at 1100 runs. Since lastChangeTime starts at
        	// 0, the first connected event always passes.
        	if (System.currentTimeMillis() >= lastChangeTime  + 100) {
                lastChangeTime = System.currentTimeMillis();
                NetworkDetector.getInstance().startDetecting();
        	}
        }
    }
}
