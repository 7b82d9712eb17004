/*
 * Receiver for vendor push events. A clicked notification wakes the app through the activity
 * presenter, and each command result reports the client's registration id to the login model as
 * the push token. When no id is available yet, registration is retried after a delay on this
 * receiver's handler. register asks the client to register only from the app's main process.
 */
package im.xinda.youdu.sdk.broadcastreceiver;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.presenter.ActivityPresenter;

import java.util.List;

public class XiaomiBroadcastReceiver extends PushMessageReceiver {
	
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    	Logger.info("BroadcastReceiver onReceivePassThroughMessage");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    	Logger.info("BroadcastReceiver onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    	Logger.info("BroadcastReceiver onNotificationMessageClicked");
    	ActivityPresenter.INSTANCE.wakeupForPush(context);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String token = MiPushClient.getRegId(context);
        if (token != null) {
        	Logger.info("onReqId push:success");
        	YDLoginModel.getInstance().setToken(token, "android_xiaomi");
        } else {
        	// 5 * 1000 ms is a five-second delay; each result that finds no id schedules exactly
        	// one more register call.
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					register(context);
				}
			}, 5 * 1000);
        	
        	Logger.info("onReqId push:fail");
        }
    }

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		
	}
	
	/**
	 * Created with no argument, so it posts to the looper of the thread that built this receiver;
	 * each receiver instance has its own.
	 */
	private Handler handler = new Handler();
	
	public static void register(Context context) {
		if (shouldInit(context)) {
			MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
		}
	}
	
	/** Reports the registration id held by the client, when there is one. */
	public static void pushToken(Context context) {
		String token = MiPushClient.getRegId(context);
		if (token != null) {
			YDLoginModel.getInstance().setToken(token, "android_xiaomi");
		}
	}

	/**
	 * True only when a running process has this pid and a name equal to the package name. A null
	 * process list, or a process whose name adds a suffix to the package name, gives false.
	 */
	public static boolean shouldInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		
		if (processInfos != null) {
			String mainProcessName = context.getPackageName();
			int myPid = android.os.Process.myPid();
			
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if (info.pid == myPid && mainProcessName.equals(info.processName)) {
					return true;
				}
			}
		}
		
		return false;
	}
}
