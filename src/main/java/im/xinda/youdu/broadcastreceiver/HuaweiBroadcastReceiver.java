/*
 * Push receiver whose message callback logs and starts the background service, and whose token
 * callback passes the new token, the device IMEI and the fixed label "android_huawei" to the
 * server config manager.
 */
package im.xinda.youdu.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver$Event;

import im.xinda.youdu.lib.util.DeviceInfo;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.service.YouduService;

public class HuaweiBroadcastReceiver extends com.huawei.android.pushagent.api.a {
	/**
	 * 自定义消息
	 */
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		Logger.info("BroadcastReceiver onPushMsg");
		
		context.startService(new Intent(context, YouduService.class));
		// The payload in msg and the extras are never read; each push only starts the service,
		// then the method returns false.
		return false;
	}

	/**
	 * 事件通知
	 */
	@Override
	public void onEvent(Context context, PushReceiver$Event event, Bundle extras) {
		super.onEvent(context, event, extras);
	}
	

    /**
     * 获得token时调用
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
    	Logger.info("onToken push:success");
    	Logger.debug("token:" + token);
    	ServerConfigManager.getInstance().setToken(token, DeviceInfo.getImei(context), "android_huawei");
    }

}
