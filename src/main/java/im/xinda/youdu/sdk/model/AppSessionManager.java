/*
 * Central singleton that receives every callback from the native API wrapper and routes it to the
 * per-account model graph, to NotificationCenter posts, or to the host app's event hooks.
 * Per-account models are cached in a concurrent map keyed by "buin_gid" and created lazily by
 * getAccountModel. Kickout and login-failure events that arrive while no activity is showing are
 * saved to the global FileCache with a "not handled" flag, so that restoreState can replay them
 * when the app returns to the foreground. It also tracks foreground or background state, backs off
 * network re-detection, and handles remote wipe lists and offline-password prompts.
 */
package im.xinda.youdu.sdk.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vivo.push.util.VivoPushException;


import im.xinda.youdu.jgapi.AccountInfo;
import im.xinda.youdu.jgapi.MsgReadInfo;
import im.xinda.youdu.jgapi.NoticeInfo;
import im.xinda.youdu.jgapi.PushMsgInfo;
import im.xinda.youdu.jgapi.PushSessionInfo;
import im.xinda.youdu.jgapi.TransmitInfo;
import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.broadcastreceiver.ConnectivityChangeReceiver;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.UpgradeImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.WipeInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.task.TaskWrapper;
import im.xinda.youdu.sdk.lib.utils.DeviceUtils;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.lib.xutils.DbUtils;
import im.xinda.youdu.sdk.presenter.SessionPresenter;
import im.xinda.youdu.sdk.service.KeepAliveService;
import im.xinda.youdu.sdk.service.YouduService;
import im.xinda.youdu.sdk.storage.YDAccountInfo;
import im.xinda.youdu.sdk.utils.CrashHandler;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.NetworkDetector;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import im.xinda.youdu.R;
import app.activity.SdkBootstrap;
import session.SessionManager;
import statistics.ApiStatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public final class AppSessionManager {
  /**
   * Key in the global FileCache for the login-failure flag. A missing value is read as "handled"
   * by isLoginFailedHandled.
   */
  private static final String LOGIN_FAILED_HANDLED_FLAG = "IsLoginFailedHandled";

  /**
   * Built as buin + "_" + gid when accountInfo is first set. For buin 5 and gid 7 it is "5_7", the
   * key into accountModels.
   */
  private static String accountKey;
  /**
   * Set at most once by initAccount while it is null. onLoginSucc nulls it so that a new login can
   * replace it.
   */
  private static YDAccountInfo accountInfo;
  private static volatile AppSessionManager instance;
  /**
   * Guards checkUpgrade so it runs once per foreground period. onBackgroundChanged(…, true) resets
   * it, and both restoreState and onLoginSucc set it.
   */
  private boolean upgradeChecked = false;
  private boolean foregroundHandled = false;
  /**
   * True until the first restoreState finishes, which then always runs the offline-password and
   * wipe-list checks once, whatever the background state.
   */
  private boolean firstRestore = true;
  /**
   * Registered with ApiWrapper in the constructor. restoreState also calls it directly to replay
   * persisted kickout and login-failure events.
   */
  private ApiEventHandler apiCallback = new ApiEventHandler();
  /**
   * Despite its name, this is set to the current time when the app comes to the foreground and
   * reset to 0 when it goes to the background. It gates the one-time startup bookkeeping in
   * onBackgroundChanged.
   */
  private long backgroundSince = 0;
  /**
   * Raw-typed map from account key to ModelManager. Entries survive until clearAccountCache.
   * Creation in getAccountModel is double-checked under a lock so that each key gets one instance.
   */
  private static Map accountModels = new ConcurrentHashMap<String, ModelManager>();
  public static boolean startupDone = false;
  private boolean networkAvailable = false;
  /**
   * Delay in milliseconds before the next network re-detection while the network is unavailable.
   * It grows with each offline notification in onNetworkChanged.
   */
  private static volatile int reconnectDelay = 0;
  /**
   * Restarts network detection when it runs. onNetworkChanged removes it before posting it again,
   * so at most one delayed run is pending on the main executor.
   */
  private TaskWrapper networkCheckTask = new TaskWrapper(new Task() {
    @Override public void run() {
      Logger.info("网络状态：");
      NetworkDetector.getInstance().startDetecting();
    }
  }, true);
  /**
   * Time in milliseconds of the last offline-password prompt. It is 0 until first loaded from the
   * app state cache in checkWipeList.
   */
  private long lastPasswordCheck;

  /**
   * Cached background flag. Null means it has not been read yet from the "Common"
   * SharedPreferences.
   */
  private Boolean runningInBackground;

  /**
   * Construction wires this instance into ApiWrapper callbacks and, through scanHandlers, into
   * NotificationCenter handlers such as onNetworkChanged, then starts network detection.
   */
  private AppSessionManager() {
    ApiWrapper.getInstance().setCallback(apiCallback);
    NotificationCenter.scanHandlers(this);
    NetworkDetector detector = NetworkDetector.getInstance();
    Logger.info("网络状态：");
    detector.startDetecting();
  }


  /**
   * Later calls are ignored once accountInfo is set, so callers that must switch accounts have to
   * null accountInfo first, as onLoginSucc does.
   */
  public static void initAccount(YDAccountInfo account) {
    synchronized (AppSessionManager.class) {
      if (accountInfo == null) {
        accountInfo = account;
        accountKey = accountInfo.getBuin() + "_" + accountInfo.getGid();
      }
    }
  }

  /**
   * Writes the marker that makes later isFirstInstall calls return false.
   */
  private static void markAppInstalled() {
    FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).putObject("YouduAppIsInstalled", 1);
  }

  /**
   * Content is decoded with the platform default charset and parsed as JSON. The integer
   * "mobileBindChangeState" is passed to the setting model. A payload that parses to null is
   * logged and dropped.
   */
  private void handleMobileBindChange(byte[] content) {
    JSONObject jsonObject = JSON.parseObject(new String(content));
    if (jsonObject == null) {
      Logger.info("onNotice:content is null");
      return;
    }
    int mobileState = jsonObject.getInteger("mobileBindChangeState");
    Logger.info("mobile binding state：" + mobileState);
    AppSessionManager.getAccountModel().getSettingModel().onMobileStateChange(mobileState);

  }

  /**
   * Waits for a current activity to become available. The callback unregisters itself after its
   * first run, so the dialog is shown once per kickout.
   */
  private void showKickoutOnActivity(final org.json.JSONObject object) {
    YDApiClient.appImpl.currentActivityWithCallback(new TaskCallback<Activity>() {

      @Override public void onFinished(Activity value) {
        showKickoutDialog(value, object);
        YDApiClient.appImpl.clearActivityCallBack(this);
      }
    });
  }

  /**
   * Stored in milliseconds. isNewDaySinceCreated reads the previous value, so onBackgroundChanged
   * must call that method before this one overwrites it.
   */
  public static void recordAppCreatedTime() {
    FileCache.getGlobal(YDApiClient.INSTANCE.getContext())
        .putObject("YouduAppCreatedTime", System.currentTimeMillis());
  }

  /**
   * Must be called on the main thread, or it throws IllegalStateException. It does nothing if an
   * account is already set or the last account is not authenticated.
   */
  public static void initAccountIfAuthed() {
    if (!TaskManager.isMainThread()) {
      throw new IllegalStateException("call Api NOT in main thread");
    }
    if (accountInfo != null) {
      return;
    }
    AccountInfo account = ApiWrapper.getInstance().getLastAccountInfo();
    if (!account.IsAuthed()) {
      return;
    }
    initAccount(new YDAccountInfo(account));
  }

  /**
   * Asks the other model to run its offline-password query only when no offline password is cached
   * yet.
   */
  private void checkOfflinePassword() {
    if (!StringUtils.isEmptyOrNull(getAccountModel().getDataManager().getAppStateCache().getOfflinePassword())) {
      return;
    }
    getAccountModel().getOtherModel().offlinePswEnable(null);
  }

  /**
   * Does nothing when the host app supplies no UpgradeImpl.
   */
  private void checkUpgrade() {
    UpgradeImpl upgradeImpl = YDApiClient.INSTANCE.getUpgradeImpl();
    if (upgradeImpl != null) {
      upgradeImpl.checkUpgrade();
    }
  }

  /**
   * Repeated "available" notifications are ignored once available. Repeated "unavailable" ones are
   * still processed, and each one lengthens the delay. The delay goes 3000, 8000, 13000, 18000,
   * 23000, 28000, then 33000 exceeds 30000 and wraps back to 3000.
   */
  @NotificationHandler(name = "kNetworkChangedNotification") private void onNetworkChanged(
      boolean available) {
    if (networkAvailable && available) {
      return;
    }
    networkAvailable = available;
    Logger.info("network changed to " + NetworkDetector.getInstance().getNetworkType() + ", reachable:" + available);
    getAccountModel().getVPNModel().setNetworkAvailable(available);
    ApiWrapper.getInstance().setNetworkAvailable(available);
    // While the app is in the foreground and the screen is unlocked, the delay is reset to 0 on
    // every notification, so an offline foreground app always retries after 3000 ms.
    if (available || (DisplayUtils.isAppOnForeground() && !DisplayUtils.isScreenLocked())) {
      reconnectDelay = 0;
    }
    if (!available) {
      if (reconnectDelay == 0) {
        reconnectDelay = 3000;
      } else {
        reconnectDelay += 5000;
      }
      if (reconnectDelay > 30000) {
        reconnectDelay = 3000;
      }
      // Removing the task before posting it keeps a single pending re-detection that uses the
      // newest delay.
      TaskManager.getMainExecutor().remove(networkCheckTask);
      TaskManager.getMainExecutor().postDelayed(networkCheckTask, reconnectDelay);
    }
  }

  /**
   * Only the model cache is cleared. accountInfo and accountKey stay, so the next getAccountModel
   * call rebuilds a fresh ModelManager for the same account.
   */
  public static void clearAccountCache() {
    if (accountModels != null) {
      accountModels.clear();
    }
  }

  /**
   * If "message" or "reason" cannot be read, reason becomes -1 and the default format is used with
   * "-1". With reason 3 and an empty message, kickoutReasonFormat is filled with "3". Afterward
   * the kickout is saved as handled and its stored info is cleared.
   */
  private void showKickoutDialog(Activity activity, org.json.JSONObject jobj) {
    String info;
    int reason;
    try {
      info = jobj.getString("message");
      reason = jobj.getInt("reason");
    } catch (JSONException e) {
      e.printStackTrace();
      reason = -1;
      info = null;
    }
    if (reason == -1) {
      info = ResourceUtils.getFormattedString(R.string.kickoutDefaultFormat, "-1");
    } else {
      if (StringUtils.isEmptyOrNull(info)) {
        info = ResourceUtils.getFormattedString(R.string.kickoutReasonFormat, String.valueOf(reason));
      }
    }
    YDApiClient client = YDApiClient.INSTANCE;
    EventImpl event = client.getEventImpl();
    if (event != null) {
      event.onShowKickout(activity, info);
    }
    saveKickout(client.getContext(), true, null);
  }

  private static String getAccountKey() {
    return accountKey;
  }

  /**
   * Double-checked locking. The volatile field ensures other threads see a fully constructed
   * instance.
   */
  public static AppSessionManager getInstance() {
    if (instance == null) {
      synchronized (AppSessionManager.class) {
        if (instance == null) {
          instance = new AppSessionManager();
        }
      }
    }
    return instance;
  }

  /**
   * Returns 0 when no creation time has been stored, so isNewDaySinceCreated then compares against
   * the epoch and reports a new day.
   */
  private static long getAppCreatedTime() {
    Object lastCreateTime =
        FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getObject("YouduAppCreatedTime");
    if (lastCreateTime == null) {
      return 0;
    }
    return (Long) lastCreateTime;
  }

  /**
   * Resolves the account from YDLoginModel if none is set, then looks up or creates the
   * ModelManager for accountKey. The second lookup inside the lock keeps two threads from creating
   * separate managers for the same key.
   */
  public static ModelManager getAccountModel() {
    if (accountInfo == null) {
      initAccount(YDLoginModel.getInstance().getAccountInfo());
    }
    ModelManager accountModelInfo = (ModelManager) accountModels.get(getAccountKey());
    if (accountModelInfo == null) {
      synchronized (ModelManager.class) {
        accountModelInfo = (ModelManager) accountModels.get(getAccountKey());
        if (accountModelInfo == null) {
          accountModelInfo = new ModelManager(accountInfo);
          accountModels.put(getAccountKey(), accountModelInfo);
        }
      }
    }
    return accountModelInfo;
  }

  /**
   * Alias of getAccountModel typed as the base manager.
   */
  public static ModelBaseManager getModelMgr() {
    return getAccountModel();
  }

  /**
   * Another alias of getAccountModel.
   */
  public static ModelManager getCurrent() {
    return getAccountModel();
  }

  /**
   * The following three getters delegate to the current account's ModelManager. Each call goes
   * through getAccountModel, so it may create the account and its model.
   */
  public YDAccountInfo getYdAccountInfo() {
    return getAccountModel().getYdAccountInfo();
  }

  public AttachmentModel getAttachmentModel() {
    return getAccountModel().getAttachmentModel();
  }

  public YDOrgModel getOrgModel() {
    return getAccountModel().getOrgModel();
  }

  /**
   * Compares the stored creation time with now by calendar day. It does not update the stored time
   * itself.
   */
  public static boolean isNewDaySinceCreated() {
    final long lastCreateTime = getAppCreatedTime();
    final long currentTime = System.currentTimeMillis();
    return !DisplayUtils.isSameDay(new Date(lastCreateTime), new Date(currentTime));
  }

  /**
   * Returns true on the first call and writes the marker as a side effect, so every later call
   * returns false. Any stored value other than 1 also counts as a first install.
   */
  public static boolean isFirstInstall() {
    Object result =
        FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getObject("YouduAppIsInstalled");
    boolean firstInstall = (result == null || ((int) result != 1)) ? true : false;
    if (firstInstall) {
      markAppInstalled();
    }
    return firstInstall;
  }

  /**
   * Returns true when no flag was ever saved, so a fresh install has nothing to replay.
   */
  public boolean isLoginFailedHandled() {
    Object object = FileCache.getGlobal(YDApiClient.INSTANCE.getContext())
        .getObject(LOGIN_FAILED_HANDLED_FLAG);
    if (object == null) {
      return true;
    }
    return (boolean) object;
  }

  /**
   * Initializes statistics, session and crash handling, then starts YouduService unless it reports
   * it is already created. On Android O and later the service must be started with
   * startForegroundService.
   */
  public void onAppCreate(Context context) {

    ApiStatisticsReporter.initialize();
    SessionManager.initialize();
    CrashHandler.getInstance().init(context);
    // 启动服务Service
    if (!YouduService.CREATE) {
      Intent service = new Intent(context, YouduService.class);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(service);
      } else {
        context.startService(service);
      }
    }

    // When the last account is authenticated, the account is taken from YDLoginModel before the
    // attachment model is used below. Otherwise getAccountModel resolves it lazily.
    AccountInfo account = ApiWrapper.getInstance().getLastAccountInfo();
    if (Logger.DEBUG) {
      Logger.debug("YouduApp onAppCreate:" + account.GetBuin() + "," + account.GetGid());
    }
    if (account.IsAuthed()) {
      initAccount(YDLoginModel.getInstance().getAccountInfo());
    }

    ConnectivityChangeReceiver.register(context);
    getAccountModel().getAttachmentModel().clearTemporaryFile(null);
  }

  /**
   * 使进程恢复之前的状态，以从后台激活App
   */
  public void restoreState() {
    // Replay has a set priority. An unhandled kickout is dispatched and ends the restore, then an
    // unhandled login failure. Only when both are handled does the foreground work below run.
    boolean kickoutHandled = isKickoutHandled();
    if (Logger.DEBUG) {
      Logger.debug("Restore: isKickOutHandled:" + kickoutHandled);
    }
    if (!kickoutHandled) {
      AccountInfo account = ApiWrapper.getInstance().getLastAccountInfo();
      org.json.JSONObject jsonObject = getKickoutInfo();
      // If the stored info is missing or unreadable, the replay uses reason -1, which makes
      // showKickoutDialog fall back to the default message.
      int reason = -1;
      String info = "";
      if (jsonObject != null) {
        try {
          reason = jsonObject.getInt("reason");
          info = jsonObject.getString("message");
        } catch (Exception ex) {
          Logger.error(ex);
        }
      }
      apiCallback.onKickOut(account.GetGid(), reason, info);
      return;
    }
    boolean isLoginFailedHandled = isLoginFailedHandled();
    if (Logger.DEBUG) {
      Logger.debug("Restore: isLoginFailedHandled:" + isLoginFailedHandled);
    }
    if (!isLoginFailedHandled) {
      org.json.JSONObject loginFailedObject =
          FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getJsonObject("errorInfo");
      if (loginFailedObject != null) {
        if (Logger.DEBUG) {
          Logger.debug("Restore: loginfailed is not handled : " + loginFailedObject.toString());
        }
        try {
          int errorcode = loginFailedObject.getInt("errorCode");
          String message = loginFailedObject.getString("errorMessage");
          apiCallback.onLoginFailed(errorcode, message);
        } catch (JSONException e) {
          Logger.error(e);
        }
      } else if (Logger.DEBUG) {
        Logger.debug("Restore: login failed but info is null");
      }
      return;
    }
    // The background flag is still true here because onBackgroundChanged, called just below, is
    // what flips it to foreground.
    if (isRunningInBackground() && ApiWrapper.getInstance().getLastAccountInfo().IsAuthed()) {
      KeepAliveService.reloginIfNeeded();
    }

    if (isRunningInBackground()) {
      onBackgroundChanged(YDApiClient.appImpl.currentActivity(), false);
      // Both the upgrade check and the offline-password check need a valid HTTP token. The upgrade
      // check also runs at most once per foreground period.
      if (!upgradeChecked && ApiWrapper.getInstance().isHttpTokenValid()) {
        upgradeChecked = true;
        checkUpgrade();
      }
      if (ApiWrapper.getInstance().isHttpTokenValid()) {
        checkOfflinePassword();
      }
      getAccountModel().getCollectionModel().getCompanyBanner();
      // If an earlier wipeAccounts run did not reach setWipeDataFinished(true), the app is told to
      // wipe again with a null list instead of fetching a new wipe list.
      if (!getAccountModel().getDataManager().getAppStateCache().isWipeDataFinished()) {
        EventImpl event = YDApiClient.INSTANCE.getEventImpl();
        if (event != null) {
          event.onWipeData(null);
        }
      } else {
        checkWipeList();
      }
    }
    // The first restore after construction always runs these checks, even if the app was not
    // marked as running in the background.
    if (firstRestore) {
      checkOfflinePassword();
      checkWipeList();
      firstRestore = false;
    }
  }

  /**
   * Going to the background re-arms the once-per-foreground flags. The state is written to
   * SharedPreferences so that isRunningInBackground can recover it after a process restart.
   */
  public void onBackgroundChanged(Context context, boolean background) {

    if (background) {
      upgradeChecked = false;
      foregroundHandled = false;
    }
    SharedPreferences pref = YDApiClient.INSTANCE.getContext()
        .getSharedPreferences("Common", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    runningInBackground = background;
    editor.putBoolean("IsRunningInBackground", background).apply();
    // Without a locally stored device ID, only the background flag is updated and the startup
    // bookkeeping is skipped.
    if (StringUtils.isEmptyOrNull(DeviceUtils.getDeviceIdFromLocal(context))) {
      return;
    }
    if (!background) {
      if (backgroundSince == 0) {
        backgroundSince = System.currentTimeMillis();
        // Runs once per process. isNewDaySinceCreated reads the old creation time before
        // recordAppCreatedTime replaces it, and isFirstInstall marks the install as a side effect.
        if (!startupDone) {
          isNewDaySinceCreated();
          isFirstInstall();
          startupDone = true;
          recordAppCreatedTime();
        }
      }
    } else if (backgroundSince != 0) {
      backgroundSince = 0;
    }
  }

  /**
   * With a null object the stored info is set to an empty string, which is how a handled kickout
   * clears its previous details.
   */
  public void saveKickout(Context context, boolean isKickoutHandled, org.json.JSONObject kickoutObj) {
    im.xinda.youdu.sdk.utils.FileCache cache = im.xinda.youdu.sdk.utils.FileCache.getGlobal(context);
    cache.putObject("IsKickoutHandle", isKickoutHandled);
    if (kickoutObj == null) {
      cache.putString("KickOutInfo", "");
    } else {
      cache.putJsonObject("KickOutInfo", kickoutObj);
    }
  }

  /**
   * The error info is written only when it is non-null, so marking a failure handled leaves the
   * last stored error in place.
   */
  public void saveLoginFailed(Context context, boolean isLoginFailedHandled,
      org.json.JSONObject loginFailedObj) {
    im.xinda.youdu.sdk.utils.FileCache cache = im.xinda.youdu.sdk.utils.FileCache.getGlobal(context);
    cache.putObject(LOGIN_FAILED_HANDLED_FLAG, isLoginFailedHandled);
    if (loginFailedObj != null) {
      cache.putJsonObject("errorInfo", loginFailedObj);
    }
  }

  /**
   * Runs on the global executor. The finished flag is cleared first, so an interrupted wipe is
   * detected by restoreState. For buin 5 and gid 7, the database directory is DB_PATH plus
   * "/buin_5_user_7/".
   */
  public void wipeAccounts(final List<WipeInfo> wipeList, TaskCallback callback) {
    TaskManager.getGlobalExecutor().post(new Task() {
      @Override public void run() {
        getAccountModel().getDataManager().getAppStateCache().setWipeDataFinished(false);
        for (WipeInfo wipeInfo : wipeList) {
          String dbData = FileUtils.combineFilePath(FileUtils.DB_PATH,
              String.format("/buin_%d_user_%d/", wipeInfo.getBuin(), wipeInfo.getGid()));
          FileUtils.forceDeleteDirectory(new File(dbData));
          DbUtils.clear(wipeInfo.getBuin(), wipeInfo.getGid());
          // The shared cache root is deleted for every entry, not only for the matching account's
          // data.
          String cachePath = FileUtils._CACHE_ROOT_;
          FileUtils.forceDeleteDirectory(new File(cachePath));
          String privateCache =
              FileUtils.ACACHE_PATH + "/" + wipeInfo.getBuin() + "_" + wipeInfo.getGid();
          FileUtils.forceDeleteDirectory(new File(privateCache));
          String filecache =
              FileUtils.FILE_ROOT + "/" + wipeInfo.getBuin() + "_" + wipeInfo.getGid();
          // The wipe is reported to the server only when the per-account file directory was
          // actually deleted.
          if (FileUtils.forceDeleteDirectory(new File(filecache))) {
            getAccountModel().getOtherModel()
                .setWiped(wipeInfo.getGid(), DeviceUtils.getDeviceId(YDApiClient.INSTANCE.getContext()),
                    null);
          }
        }
        getAccountModel().getDataManager().getAppStateCache().setWipeDataFinished(true);
        // The callback runs on the main executor with true after all entries are processed.
        if (callback != null) {
          TaskManager.getMainExecutor().post(new Task() {
            @Override public void run() {
              callback.onFinished(true);
            };
          });
        }
      };
    });
  }

  /**
   * Requires a locally stored device ID. The fetched pair's first value being true means there is
   * nothing to wipe, and the second value is the list of accounts to wipe.
   */
  public void checkWipeList() {
    if (DeviceUtils.getDeviceIdFromLocal(YDApiClient.INSTANCE.getContext()) == null) {
      return;
    }
    getAccountModel().getOtherModel().fetchWipeList(new TaskCallback<Pair<Boolean, List<WipeInfo>>>() {
      @Override public void onFinished(Pair<Boolean, List<WipeInfo>> value) {
        boolean shouldWipe = !value.first;
        List<WipeInfo> wipeList = value.second;
        // Reached when there is nothing to wipe. The offline-password check runs only when the
        // fetch reported nothing to wipe and the app is in the foreground.
        if (!shouldWipe || wipeList == null || wipeList.size() <= 0) {
          if (shouldWipe || isRunningInBackground()) {
            return;
          }
          // 在前台且已设置离线密码时，距上次记录时间超过10分钟（或系统时间回拨）则提示输入密码
          String offlinePsw = getAccountModel().getDataManager().getAppStateCache().getOfflinePassword();
          long curTime = System.currentTimeMillis();
          // Loaded lazily from the persisted last prompt time, then kept in memory. With a last
          // check at 1,000,000 and a current time of 1,700,000, 1,600,000 is less than the current
          // time, so the prompt shows.
          if (lastPasswordCheck == 0) {
            lastPasswordCheck = getAccountModel().getDataManager().getAppStateCache().getLastShowPswTime();
          }
          if (!StringUtils.isEmptyOrNull(offlinePsw) && ((lastPasswordCheck + 10 * 60 * 1000l
              < curTime) || curTime < lastPasswordCheck)) {
            lastPasswordCheck = curTime;
            EventImpl event = YDApiClient.INSTANCE.getEventImpl();
            if (event != null) {
              event.onEnterPassword();
            }
          }
          return;
        }
        boolean isSelf = false;
        // Scans the whole list for the signed-in account's buin and gid.
        for (int i = 0; i < wipeList.size(); i++) {
          WipeInfo wipeInfo = wipeList.get(i);
          YDAccountInfo account = getAccountModel().getYdAccountInfo();
          if (wipeInfo.getBuin() == account.getBuin() && wipeInfo.getGid() == account.getGid()) {
            isSelf = true;
          }
        }
        // When the current account is listed, its cached models and server setting are dropped,
        // and the host app receives a copy of the list to perform the wipe. Other accounts are
        // wiped in the background with a no-op callback.
        if (isSelf) {
          clearAccountCache();
          YDLoginModel.getInstance().clearServerSetting();
          EventImpl event = YDApiClient.INSTANCE.getEventImpl();
          if (event != null) {
            event.onWipeData(new ArrayList<>(wipeList));
          }
        } else {
          wipeAccounts(wipeList, new TaskCallback<Boolean>() {
            @Override public void onFinished(Boolean value) {
            }
          });
        }
      }
    });
  }

  /**
   * Defaults to false when nothing was ever saved. After the first read, only onBackgroundChanged
   * updates the cached value.
   */
  public boolean isRunningInBackground() {
    if (runningInBackground == null) {
      SharedPreferences pref = YDApiClient.INSTANCE.getContext()
          .getSharedPreferences("Common", Context.MODE_PRIVATE);
      runningInBackground = pref.getBoolean("IsRunningInBackground", false);
    }
    return runningInBackground;
  }

  /**
   * A missing flag counts as handled, matching isLoginFailedHandled.
   */
  public boolean isKickoutHandled() {
    Object object = FileCache.getGlobal(YDApiClient.INSTANCE.getContext())
        .getObject("IsKickoutHandle");
    if (object == null) {
      return true;
    }
    return ((boolean) object);
  }

  /**
   * May return the empty-string entry written by saveKickout with a null object. restoreState then
   * treats unreadable info as reason -1.
   */
  public org.json.JSONObject getKickoutInfo() {
    return FileCache.getGlobal(YDApiClient.INSTANCE.getContext()).getJsonObject("KickOutInfo");
  }

  /**
   * Adapter from ApiWrapper callbacks to the account models, NotificationCenter posts, and
   * EventImpl hooks. Most callbacks resolve the current account through getAccountModel on every
   * call.
   */
  private class ApiEventHandler implements ApiWrapper.ApiWrapperCallback {

    @Override public void onTcpServerLoggedIn(String server, int port) {
    }

    /**
     * Posts success with the server list serialized as a JSON array string. This is the same
     * notification name that onFetchServerInfoFailed uses.
     */
    @Override public void onFetchServerInfoSucc(ArrayList serverList) {
      JSONArray serverlistArray = YDLoginModel.getInstance().toJSONArray(serverList);
      NotificationCenter.post("kFetchServerInfoSucc",
          new Object[]{true, serverlistArray.toJSONString()});
    }

    /**
     * The result is both broadcast and passed to the app's error-code presenter.
     */
    @Override public void onDnsDetectResult(int errorCode, String errorMessage) {
      NotificationCenter.post("kNotificationNameDNSDetectResult", new Object[]{errorCode,
          errorMessage});
      YDApiClient.appImpl.errorCodePresenter().OnError(errorCode, errorMessage);
    }

    @Override public void onConnectStateChanged() {
      NotificationCenter.post("kConnectStateChangeNotification", new Object[0]);
    }

    /**
     * The boolean separates these plain user-state pushes, which pass false, from onRcaUserState,
     * which passes true.
     */
    @Override public void onUserState(ArrayList userStates) {
      getAccountModel().getStateModel().onUserState(userStates, false);
    }

    @Override public void onNewMessage(PushMsgInfo msg) {
      getAccountModel().getMsgModel().receiveNewMessagePush(msg);
    }

    @Override public void onFetchEnterpriseInfoSucc(ArrayList list) {
      NotificationCenter.post("kFetchEnterpriseList", new Object[]{list});
    }

    /**
     * Listeners always receive an empty list on failure. The error message is shown only when an
     * activity is in front and an EventImpl exists.
     */
    @Override public void onFetchEnterpriseInfoFailed(int errorcode, String errorMessage) {
      NotificationCenter.post("kFetchEnterpriseList", new Object[]{new ArrayList<>()});
      Activity activity = YDApiClient.appImpl.currentActivity();
      if (activity != null) {
        EventImpl event = YDApiClient.INSTANCE.getEventImpl();
        if (event != null) {
          event.showLoginFailedMessage(errorcode, errorMessage, ResourceUtils.getFormattedString(R.string.fetchEnterpriseFailedTitle));
        }
      }
    }

    @Override public void onSendSmsOrEmailCodeSucc(int errorcode, int byBackend) {
      NotificationCenter.post("kSendSmsOrEmailLoginCodeSucc",
          new Object[]{errorcode, byBackend});
    }

    /**
     * Only transmit data type 0 is handled, as an app-notice change. Other types are ignored.
     */
    @Override public void onTransmit(TransmitInfo transmitInfo) {
      if (transmitInfo.getDataType() == 0) {
        getAccountModel().getCollectionModel()
            .onAppNoticesChange(transmitInfo.getContent());
      }
    }

    /**
     * Still posts under the success notification name, with the flag set to whether any servers
     * came back. With none, the payload is a JSON object whose "message" is the error message or,
     * if that is empty, the serverListEmpty string.
     */
    @Override public void onFetchServerInfoFailed(int errorCode, String errorMessage,
        ArrayList serverList) {

      JSONArray serverlistArray = YDLoginModel.getInstance().toJSONArray(serverList);
      boolean succeed = serverlistArray.size() > 0;
      String netInfo;
      if (serverlistArray.size() == 0) {
        JSONObject njobj = new JSONObject();

        String errorInfo;
        if (errorMessage.length() == 0) {
          errorInfo = ResourceUtils.getFormattedString(R.string.serverListEmpty);
        } else {
          errorInfo = errorMessage;
        }

        njobj.put("message", errorInfo);
        netInfo = njobj.toJSONString();
      } else {
        netInfo = serverlistArray.toJSONString();
      }
      NotificationCenter.post("kFetchServerInfoSucc",
          new Object[]{succeed, netInfo});
    }

    /**
     * The agora model is always forced to leave and logout always runs. Without a current
     * activity, the kickout is saved as unhandled so that restoreState can replay it later.
     */
    @Override public void onKickOut(long gid, int reason, String message) {
      Logger.info("kickout");
      Activity activity = YDApiClient.appImpl.currentActivity();
      org.json.JSONObject ntjsonobj = new org.json.JSONObject();
      try {
        ntjsonobj.put("reason", reason);
        ntjsonobj.put("message", message);
      } catch (Exception ex) {
        Logger.error(ex);
      }
      getAccountModel().getAgoraModel().leaveForce(null);
      if (activity != null) {
        showKickoutOnActivity(ntjsonobj);
      } else {
        YDApiClient client = YDApiClient.INSTANCE;
        Logger.info("set KickoutHandled to false" + client.getContext());
        saveKickout(client.getContext(), false, ntjsonobj);
      }
      YDLoginModel.getInstance().onLogout();
    }

    @Override public void onStatisDataReceived(String statisJson) {
      getAccountModel().getDataManager().getUpgradeChecker().reportStatistic(statisJson);
    }

    @Override public void onVerifySmsCodeFailed(int errCode, String message) {
      NotificationCenter.post("kVerifySmsCodeFailed",
          new Object[]{errCode, message});
    }

    /**
     * Every failure is reported to the session manager and posted as kLoginFailNotification. Code
     * 311 skips the message, the persistence and the analytics record.
     */
    @Override public void onLoginFailed(int errorcode, String errorMessage) {
      SessionManager.getInstance().reportLoginResult(false);
      Logger.info("login failed errorcode " + errorcode + "，errorMessage " + errorMessage);
      if (errorcode != 311) {
        Activity activity = YDApiClient.appImpl.currentActivity();
        if (activity != null) {
          if (Logger.DEBUG) {
            Logger.debug("handled login failed when current activity is not null");
          }
          EventImpl event = YDApiClient.INSTANCE.getEventImpl();
          if (event != null) {
            // Codes 315, 316 and 317 are still marked handled, but no failure message is shown for
            // them.
            if (errorcode != 316
                && errorcode != 315
                && errorcode != 317) {
              event.showLoginFailedMessage(errorcode, errorMessage, "");
            }
          }
          // With an activity present the failure is marked handled right away. Otherwise it is
          // saved unhandled with its code and message for restoreState.
          saveLoginFailed(activity, true, null);
        } else {
          YDApiClient client = YDApiClient.INSTANCE;
          Logger.info(
              "set loginfailedhandled to false" + client.getContext());
          org.json.JSONObject loginFailedObj = new org.json.JSONObject();
          try {
            loginFailedObj.put("errorCode", errorcode);
            loginFailedObj.put("errorMessage", errorMessage);
          } catch (JSONException e) {
            Logger.error(e);
          }
          saveLoginFailed(YDApiClient.INSTANCE.getContext(), false, loginFailedObj);
        }
        YDAnalytics.getInstance().recordLoginResult(errorcode);
      }
      NotificationCenter.post("kLoginFailNotification",
          new Object[]{errorcode, errorMessage});
    }

    @Override public void onSendSmsCodeSucc(int errcode, int byBackend) {
      NotificationCenter.post("kSendSmsLoginCodeSucc",
          new Object[]{errcode, byBackend});
    }

    /**
     * Order matters here. accountInfo is nulled so that initAccount accepts the newly logged-in
     * account, and the model is updated before the login-dependent steps run. It may throw
     * VivoPushException from push registration.
     */
    @Override public void onLoginSucc(long gid) throws VivoPushException {
      if (Logger.DEBUG) {
        Logger.debug("gid:" + gid);
      }
      PushModel.INSTANCE.registerIfSupported(SdkBootstrap.getAppContext());
      YDLoginModel.getInstance().saveServerSettingForCloud(YDLoginModel.getInstance().getAccountInfo().getBuin());
      YDAnalytics.getInstance().initialize();
      YDAnalytics.getInstance().recordLoginResult(0);
      SessionManager.getInstance().reportLoginResult(true);
      SessionPresenter.setIsLoadSession(false);
      accountInfo = null;
      initAccount(YDLoginModel.getInstance().getAccountInfo());
      getAccountModel().updateAccountInfo(accountInfo);
      YDLoginModel.getInstance().onLogin();
      BlacklistManager.INSTANCE.checkBlacklist(
          null);
      BlacklistManager.INSTANCE.startRefresh();
      // 登入成功通知,发出login推送的通知
      NotificationCenter.post("kLoginSuccNotification", new Object[]{gid});
      NotificationImpl notification = YDApiClient.INSTANCE.getNotificationImpl();
      if (notification != null) {
        notification.cancelExternalPushIfNeeded();
      }
      // Shares the once-per-foreground upgrade guard with restoreState.
      if (!upgradeChecked) {
        upgradeChecked = true;
        checkUpgrade();
      }
      checkOfflinePassword();
      getAccountModel().getMsgModel().pushReadReceiptToServerIfNeed();
      getAccountModel().getMsgModel().updateReceiptStatus();
      // The bulk of post-login fetching and syncing runs on the global executor, off the callback
      // thread. Each step goes through getAccountModel.
      TaskManager.getGlobalExecutor().post(new Task() {
        @Override public void run() {
          getAccountModel().getOrgModel().didLoginSuccess();
          getAccountModel().getSessionModel().loginSuccess();
          getAccountModel().getCollectionModel().fetchFreqUsersAndSessions();
          getAccountModel().getCollectionModel().sendHotList();
          getAccountModel().getSettingModel().fetchSettingPreference();
          getAccountModel().getStateModel().onLoginSuccess();
          getAccountModel().getSettingModel().getCommonConfigs();
          getAccountModel().getSettingModel().getAutoDownloadImgSizeCfg();
          getAccountModel().getSettingModel().loginSuccess();
          getAccountModel().getSettingModel().updateMsgRemindPreference();
          getAccountModel().getCollectionModel().updateAppNotice();
          getAccountModel().getOtherModel().fetchDevices();
          getAccountModel().getOtherModel().checkChangePsw();
          getAccountModel().getOtherModel().checkChangeStrongPsw();
          getAccountModel().getOtherModel().fetchChatExt(null);
          getAccountModel().getMonitorModel().refreshOnlineList();
          PostLoginSync.start();
          getAccountModel().getAgoraModel().onLoginSuccess();
          getAccountModel().getCollectionModel().pullStickySession();
          getAccountModel().getSettingModel().fetchTabooWords();
          getAccountModel().getSettingModel().fetchChatMenu();
          getAccountModel().getSettingModel().fetchOnLineDocStyle();
          getAccountModel().getSettingModel().fetchOnLineDocBtnCfg();
          getAccountModel().getSettingModel().fetchSessionToDoCfg();
          AnalyticsManager.INSTANCE.syncAnalytics();
        };
      });
      // Runs on the callback thread after the background task has been posted, not after it
      // finishes.
      getAccountModel().getSessionModel().createAppSession("sysFileAssistant", null);
    }

    @Override public void onReloginStart() {
      // Records a login start with the value 5 for automatic relogins.
      YDAnalytics.getInstance().recordLoginStart(5);
    }

    @Override public void onVerifySmsCodeSucc() {
      NotificationCenter.post("kVerifySmsCodeSuccess", new Object[0]);
    }

    @Override public void onSendSmsOrEmailCodeFailed(int errorcode, String errorMessage) {
      NotificationCenter.post("kSendSmsOrEmailLoginCodeFailed",
          new Object[]{errorcode, errorMessage});
    }

    @Override public void onRcaUserState(ArrayList userStates) {
      getAccountModel().getStateModel().onUserState(userStates, true);
    }

    @Override public void onMsgRead(MsgReadInfo msgReadInfo) {
      getAccountModel().getMsgModel().receiveMsgReadPush(msgReadInfo);
    }

    /**
     * 处理更多类型的通知
     */
    @Override public void onNotice(final NoticeInfo noticeInfo) {
      if (noticeInfo == null) {
        return;
      }
      if (Logger.DEBUG) {
        Logger.info("onNotice: " + noticeInfo);
      }
      switch (noticeInfo.getDataType()) {
      case 2:
        getAccountModel().getSettingModel().getCommonConfigs();
        handleMobileBindChange(noticeInfo.getContent());
        break;
      case 3:
        getAccountModel().getCollectionModel().onAppChange(noticeInfo.getContent());
        break;
      case 6:
        getAccountModel().getSessionModel().onSessionSetNoDisturb(noticeInfo.getContent());
        break;
      case 5:
        getAccountModel().getMonitorModel().postNotice(noticeInfo.getContent());
        break;
      case 10:
        getAccountModel().getCollectionModel().onSessionSystemReadChanged(noticeInfo.getContent());
        break;
      case 9:
        getAccountModel().getCollectionModel().onCommonConfigChanged(noticeInfo.getContent());
        break;
      case 4:
        getAccountModel().getSessionModel().handleEventList();
        break;
      case 12:
        VoipSessionManager.INSTANCE.startEventPolling();
        break;
      default:
        break;
      }
    }



    /**
     * A value of 1 enables the local reminder preference. Any other value disables it.
     */
    @Override public void onMobileMsgRemindSwitchChanged(int msgRemindSwitch) {

      getAccountModel().getSettingModel()
          .setMsgRemindPreferenceLocal(msgRemindSwitch == 1);
    }

    @Override public void onSendSmsCodeFailed(int errorcode, String errorMessage) {
      NotificationCenter.post("kSendSmsLoginCodeFailed",
          new Object[]{errorcode, errorMessage});
    }

    @Override public void onLogoutResult(int errCode) {
      NotificationCenter.post("onLogoutResult", new Object[]{errCode});
    }

    @Override public void onSessionChanged(PushSessionInfo pushSessionInfo) {
      getAccountModel().getSessionModel().receiveSessionChangedPush(pushSessionInfo);
    }
  }
}
