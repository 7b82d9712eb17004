/*
 * Application subclass that, as the process starts, loads a native library, keeps itself as a
 * static context, logs build and device details, loads the SQLCipher libraries, tells the app
 * model it was created and applies any stored server settings. Vendor push setup follows only when
 * the package name equals the main package. The static context is null until onCreate runs.
 */
package im.xinda.youdu.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.huawei.android.pushagent.a_2;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import im.xinda.youdu.broadcastreceiver.XiaomiBroadcastReceiver;
import im.xinda.youdu.lib.util.AppUtils;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.loader.ImageLoader;
import im.xinda.youdu.model.ServerConfigManager;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.utils.DensityUtils;

import net.sqlcipher.database.SQLiteDatabase;

public class YouduApp extends Application {
	static {
		System.loadLibrary("jgapi_android");
	}
	
	/**
	 * Volatile, so a context written here on the main thread is visible to other threads that call
	 * getContext.
	 */
	private static volatile Context appContext = null;
	private static Activity activity = null;
	public static Context getContext() { return appContext;  }
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
        Logger.info("-----------YouduApp was created-----------");
        Logger.info("app version:" + AppUtils.getVersionCode(appContext));
        Logger.info("sdk version:" + android.os.Build.VERSION.SDK_INT);
        Logger.info("device:" + android.os.Build.MANUFACTURER + " " + android.os.Build.FINGERPRINT);
        Logger.info("package name:" + AppUtils.getPackageName(appContext));

        // SQLCipher's native libraries must be loaded before any encrypted database is opened, so
        // this runs ahead of the model and server-config setup.
        SQLiteDatabase.loadLibs(this, this.getFilesDir());
        ModelLocator.getAppModel().onAppCreate(this);
        ServerConfigManager.getInstance().setServerSettingIfExists();

        if (DensityUtils.isAppInternalEdition(appContext)) {
            MobclickAgent.setDebugMode(true);
        }
        
        // The manufacturer match ignores case, so both "Huawei" and "HUAWEI" take the first
        // branch; other makers get no push setup here.
        if (isYouduPackage()) {
        	 // 华为推送
            if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            	a_2.requestToken(this);
            }
            
            // 小米推送
            else if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            	MiPushClient.clearNotification(this, 1);
            	XiaomiBroadcastReceiver.register(this);
            }
        }
	}
	
	private boolean isYouduPackage() {
		return "im.xinda.youdu".equals(this.getPackageName());
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops cached images when the system reports low memory, then requests a collection,
		// which the VM may ignore.
		ImageLoader.getInstance().clearAll();
		System.gc();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public static void setCurrentActivity(Activity act) {
		activity = act;
	}
	
	public static Activity currentActivity() {
		return activity;
	}

}
