/*
 * Process-wide singleton that, on the first initSandbox call, records the application context and
 * package name and unlocks platform API access on newer Android versions. It then captures the
 * main ActivityThread, activity manager, package manager, clipboard service and Instrumentation as
 * they are at that moment, and exposes them through static getters, which return null until
 * initialisation has run. Finally it runs ConfigManager.initConfig and then
 * BusinessInitializer.initialize on the main thread, directly or by posting to the main looper.
 */
package com.garsadex.sandbox;

import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.garsadex.sandbox.base.mirror.ActivityManagerNative;
import com.garsadex.sandbox.base.mirror.ActivityThread;
import com.garsadex.sandbox.business.BusinessInitializer;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.stub.clipboard.ClipboardServiceProvider;
import com.garsadex.sandbox.common.access.PlatformAccess;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.VersionUtils;

public final class SandboxManager {

    private static final String TAG = "SandboxManager";
    private String mPackageName;
    private Context mContext;
    private Object mMainThread;
    private Handler mMainHandler;
    /**
     * Volatile so that threads calling isSandBoxInited see the flag written inside the
     * synchronized initSandbox.
     */
    private volatile boolean isSandBoxInited = false;

    /**
     * Volatile is required for the double-checked locking in getInstance, so no thread can see a
     * partly constructed instance.
     */
    private static volatile SandboxManager sSandboxManager;
    // app 所运行进程实例
    private Object mBaseActivityManager;
    // app 所设置包信息实例
    private PackageManager mBasePackageManager;
    // app 所设置剪切板信息
    private IInterface mBaseClipBoardManager;
    // app 所设置仪表盘信息
    private Instrumentation mBaseInstrument;

    private SandboxManager() {
    }

    public static Object getBaseActivityManager() {
        return getInstance().mBaseActivityManager;
    }

    public static IInterface getBaseClipBoardManager() {
        return getInstance().mBaseClipBoardManager;
    }

    public static Instrumentation getBaseInstrumentation() {
        return getInstance().mBaseInstrument;
    }

    public static PackageManager getBasePackageManager() {
        return getInstance().mBasePackageManager;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public static SandboxManager getInstance() {
        // The unsynchronized first check avoids locking once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (sSandboxManager == null) {
            synchronized (SandboxManager.class) {
                if (sSandboxManager == null) {
                    sSandboxManager = new SandboxManager();
                }
            }
        }
        return sSandboxManager;
    }

    public static Handler getMainHandler() {
        return getInstance().mMainHandler;
    }

    public static String getPackageName() {
        return getInstance().mPackageName;
    }

    /**
     * 备份原函数
     */
    private void initOriginFunctions() {

        // 初始化 MainHandler
        mMainHandler = new Handler(Looper.getMainLooper());
        // 初始化 MainThread
        mMainThread = ActivityThread.currentActivityThread.call();
        // 备份 ActivityManager 实例
        mBaseActivityManager = ActivityManagerNative.getDefault.call();
        // 备份 PackageManager 实例
        mBasePackageManager = getContext().getPackageManager();
        // 备份 ClipBoardManager 实例
        mBaseClipBoardManager = ClipboardServiceProvider.getClipboardService();
        // 备份 MainInstrument 实例
        mBaseInstrument = (Instrumentation) ActivityThread.mInstrumentation.get(mMainThread);
        SFLogN.info(TAG, "sandbox init origin function list done");
    }

    /**
     * 是否是主线程
     *
     * @return boolean
     */
    private boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so this returns false there.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isSandBoxInited() {
        return getInstance().isSandBoxInited;
    }

    public static Object mainThread() {
        return getInstance().mMainThread;
    }

    /**
     * android P 以上放开内部 API 的访问限制
     */
    private void makeAccessAndroidPApi() {

        // Below the Android P cutoff as judged by VersionUtils, nothing is unlocked.
        if (!VersionUtils.isAboveAndroidP()) {
            SFLogN.info(TAG, "current version is not above android P, makeAccessAndroidPApi do nothing ");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlatformAccess.unlock();
        }

    }

    /**
     * 进行 sandbox 初始化，配置初始化在主线程中进行
     */
    public synchronized void initSandbox(Context context) {
        SFLogN.info(TAG, "initSandbox call " + isSandBoxInited());
        if (!isSandBoxInited()) {
            // The flag is set before any work, so if a later step throws, later calls will not
            // retry initialisation.
            isSandBoxInited = true;

            // mContext must be set before initOriginFunctions, which reads it through getContext
            // to obtain the PackageManager.
            mContext = context;
            mPackageName = context.getPackageName();
            // 设置 android p 访问权限
            makeAccessAndroidPApi();
            // 备份原函数，用于支持原有函数功能
            initOriginFunctions();

            // In both branches config is loaded before business setup; when posted, initSandbox
            // returns before either has run, so a caller off the main thread cannot assume config
            // is ready on return.
            if (isMainThread()) {
                ConfigManager.initConfig();
                BusinessInitializer.initialize();
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.initConfig();
                        BusinessInitializer.initialize();
                    }
                });
            }
        }
        // Logged on every call, including calls that skipped initialisation because it had already
        // happened.
        SFLogN.info(TAG, "sandbox init done");
    }
}
