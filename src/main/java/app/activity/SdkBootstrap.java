/*
 * Sets up the messaging SDK and related services, and holds callbacks until a live activity exists
 * to run them on. init stores the host and its application context. initSdk then hands the host's
 * implementations to the YDApiClient singleton, and init goes on to start the VPN model and crash
 * reporting. pendingCallbacks maps each registered callback to whether it has run, and both
 * registerCallback and setCurrentActivity run the unrun ones against the current activity. initX5
 * separately loads the TBS file reader engine and the X5 web environment on a background task,
 * with static flags that skip work already done.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.tbs.reader.ITbsReaderCallback;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import app.data.FileDownloader;

import im.xinda.youdu.sdk.impl.ActionHelper;
import im.xinda.youdu.sdk.impl.ConfigHelper;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.UpgradeImpl;
import im.xinda.youdu.sdk.impl.VideoConferenceHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.impl.YouduAppImpl;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class SdkBootstrap {


    /**
     * Maps each registered callback to true once it has run on an activity, or false while it
     * still waits. purgeFinishedCallbacks replaces the whole map, so callers must read this field
     * afresh rather than keep a reference to it.
     */
    public static Map pendingCallbacks = new HashMap<TaskCallback, Boolean>();

    /**
     * Only flips entries that are already present, so an unregistered callback is ignored rather
     * than added. Replacing the value of an existing key leaves the map's structure unchanged,
     * which lets notifyCallbacks call this while it iterates.
     */
    public static void markCallbackFinished(TaskCallback callback) {
        if (pendingCallbacks.containsKey(callback)) {
            pendingCallbacks.put(callback, true);
        }
    }

    /**
     * Last activity passed to setCurrentActivity. It may be null or finishing, and in that case
     * callbacks are held back.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Drops callbacks that already ran, registers the new one as pending, then tries to run it at
     * once. If no usable activity is set, it waits for the next setCurrentActivity. Registering
     * the same callback again resets it to pending, so it runs again.
     */
    public static void registerCallback(TaskCallback callback) {
        purgeFinishedCallbacks();
        pendingCallbacks.put(callback, false);
        notifyCallbacks(currentActivity);
    }

    /**
     * Builds a new map holding only entries whose value is false, which discards finished
     * callbacks; for example, {a=true, b=false} becomes {b=false}.
     */
    private static void purgeFinishedCallbacks() {
        Map toBeRemoved = new HashMap();
        for (Object o : pendingCallbacks.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry != null && (Boolean) entry.getValue() == false) {
                toBeRemoved.put((TaskCallback) entry.getKey(), (Boolean) entry.getValue());
            }
        }
        pendingCallbacks = toBeRemoved;
    }

    /**
     * Set from the host's application in init and null until then, so getAppContext and the X5
     * task rely on init having run first.
     */
    public static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static volatile Host host;


    /**
     * host must be stored before initSdk, which reads it, and appContext must be set before
     * initVpn, which passes it to the VPN model.
     */
    public static void init(Host host) {
        appContext = host.getApplication();
        SdkBootstrap.host = host;
        initSdk();
        initVpn();

        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);

    }


    public static void initVpn() {
        YDApiClient.INSTANCE.getModelManager().getVPNModel().initVPN(appContext);
    }

    /**
     * Guard flags for initX5: x5EngineReady records that the reader engine started successfully,
     * and x5Initialized records that X5 environment setup has begun.
     */
    public static boolean x5EngineReady = false;
    public static boolean x5Initialized = false;

    public static void initX5() {
        // All the work runs as a task on the SDK's global executor, so this method returns before
        // the engine or X5 is ready.
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                if (x5EngineReady == false) {
                    Logger.info("start init X5 core");
                    ITbsReaderCallback ITbsReaderCallback = new ITbsReaderCallback() {
                        @Override
                        public void onCallBackAction(Integer actionType, Object args, Object result) {
                            Logger.info("ITbsReaderCallback actionType=" + actionType + "，args=" + args + "，" + "result=" + result);
                            // For action 7002, args is cast to Integer as an error code and zero
                            // is logged as success. Other actions are only logged.
                            if (7002 == actionType.intValue()) {
                                int errorCode = ((Integer) args).intValue();
                                if (errorCode == 0) {
                                    Logger.info("start init ITbs success");
                                } else {
                                    Logger.info("start init ITbs fail");
                                }
                            }
                        }
                    };

                    TbsFileInterfaceImpl.setLicenseKey("YOUR_TBS_LICENSE_KEY");

                    // Starts at -1, so the ready flag becomes true only when initEngine is called
                    // in this pass and returns 0.
                    int initEngineRet = -1;
                    if (TbsFileInterfaceImpl.isEngineLoaded() == false) {
                        initEngineRet = TbsFileInterfaceImpl.initEngine(SdkBootstrap.getAppContext());
                    }
                    if (initEngineRet != 0) {
                        Logger.info("初始化Engine失败 ret = " + initEngineRet);
                        x5EngineReady = false;
                    } else {
                        Logger.info("初始化Engine成功 ret = " + initEngineRet);
                        x5EngineReady = true;
                    }
                }


                if (x5Initialized == false) {
                    // Set before setup starts, so a second initX5 call made while X5 is still
                    // loading skips this block.
                    x5Initialized = true;
                    QbSdk.setDownloadWithoutWifi(true);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("use_speedy_classloader", true);
                    map.put("use_dexloader_service", true);
                    QbSdk.initTbsSettings(map);

                    QbSdk.setTbsListener(new TbsListener() {

                        @Override
                        public void onDownloadFinish(int i) {
                            Logger.info("X5 load" + i);

                        }

                        @Override
                        public void onInstallFinish(int i) {
                            Logger.info("X5 finish" + i);
                        }

                        @Override
                        public void onDownloadProgress(int i) {
                            Logger.info("X5 progress" + i);
                        }
                    });
                    QbSdk.initX5Environment(SdkBootstrap.getAppContext(), new QbSdk.PreInitCallback() {
                        @Override
                        public void onViewInitFinished(boolean arg0) {
                            Logger.info("X5 webView init:" + arg0);

                            // When view init fails, the flag is cleared so a later initX5 call
                            // retries. The SDK state is reset before a fresh core download is
                            // started.
                            if (arg0 == false) {
                                x5Initialized = false;
                                QbSdk.reset(SdkBootstrap.getAppContext());

                                TbsDownloader.startDownload(SdkBootstrap.getAppContext());
                                TbsDownloader.needDownload(SdkBootstrap.getAppContext(), false);
                            }
                        }

                        @Override
                        public void onCoreInitFinished() {
                            Logger.info("X5 core init complete");
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs each pending callback with the activity and then marks it finished, so each
     * registration fires at most once. With a null or finishing activity nothing runs and the
     * callbacks stay pending.
     */
    private static void notifyCallbacks(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        for (Object o : pendingCallbacks.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry != null && (Boolean) entry.getValue() == false) {
                ((TaskCallback) entry.getKey()).onFinished(activity);
                SdkBootstrap.markCallbackFinished((TaskCallback) entry.getKey());
            }
        }
    }

    /**
     * Also runs any callbacks that were registered while no usable activity was available.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        notifyCallbacks(activity);
    }

    private static void configureClient(EventImpl eventImpl,
                                        VideoConferenceHelper videoConferenceHelper,
                                        NotificationImpl notificationImpl,
                                        UpgradeImpl upgradeImpl, ActionHelper actionHelper,
                                        ConfigHelper configHelper) {
        YDApiClient client = YDApiClient.INSTANCE;
        client.setEventImpl(eventImpl);
        client.setVideoConferenceHelper(videoConferenceHelper);
        client.setNotificationImpl(notificationImpl);
        client.setUpgradeImpl(upgradeImpl);
        client.setActionHelper(actionHelper);
        client.setConfigHelper(configHelper);
    }

    /**
     * Reads host, so init must store it first. YDApiClient.onCreate receives the context and app
     * implementation before the host's other implementations are attached. The method then logs
     * device details, applies stored server settings, deletes the current account's decryption and
     * temporary directories, and initialises FileDownloader with the application context.
     */
    public static void initSdk() {
        Context context = host.getApplication();
        YDApiClient.INSTANCE.onCreate(context, host.getAppImpl());
        EventImpl eventImpl = host.getEventImpl();
        VideoConferenceHelper videoConferenceHelper = host.getVideoConferenceHelper();
        NotificationImpl notificationImpl = host.getNotificationImpl();
        UpgradeImpl upgradeImpl = host.getUpgradeImpl();
        ActionHelper actionHelper = host.getActionHelper();
        ConfigHelper configHelper = host.getConfigHelper();
        configureClient(eventImpl, videoConferenceHelper, notificationImpl, upgradeImpl, actionHelper, configHelper);

        Logger.info("-----------YouduSDK is initialized-----------");
        Logger.info("app version:" + PackageUtils.getVersionCode(context));
        Logger.info("sdk version:" + Build.VERSION.SDK_INT);
        Logger.info("device:" + Build.MANUFACTURER + " " + Build.FINGERPRINT);
        Logger.info("package name:" + PackageUtils.getPackageName(context));

        YDLoginModel.getInstance().setServerSettingIfExists(true);
        FileUtils.deleteDirectory(new File(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption)));
        FileUtils.deleteDirectory(new File(FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Tmp)));
        FileDownloader.INSTANCE.init(context.getApplicationContext());
    }

    /**
     * Supplies the application and the concrete SDK implementations. A subclass is passed to init,
     * and initSdk calls each abstract getter once.
     */
    public abstract static class Host {

        private Application application;

        protected Host(Application application) {
            this.application = application;
        }

        protected Application getApplication() {
            return application;
        }

        protected abstract EventImpl getEventImpl();

        protected abstract NotificationImpl getNotificationImpl();

        protected abstract UpgradeImpl getUpgradeImpl();

        protected abstract ActionHelper getActionHelper();

        protected abstract ConfigHelper getConfigHelper();

        protected abstract VideoConferenceHelper getVideoConferenceHelper();

        protected abstract YouduAppImpl getAppImpl();
    }
}
