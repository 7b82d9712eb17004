/*
 * Sets up the app process: it applies the chosen locale, starts the SDK through SdkBootstrap with
 * an SdkProvider host, limits LiveKit logging and creates the push notification channel.
 * SdkProvider is a lazily created singleton whose getters each return a new object routing SDK
 * callbacks to app classes. Configuration comes from DeviceConfig.features, events open pages
 * through AppNavigator or show dialogs, notifications and calls go to the MessageNotifier
 * singleton, and upgrades go to UpgradeNotifier and UpgradeManager. Several handlers check
 * SdkBootstrap's current activity before acting.
 */
package im.xinda.youdu.ui.app;

import app.activity.SdkBootstrap;
import app.chat.view.AppNavigator;
import app.chat.view.ErrorDialogPresenter;
import app.chat.view.LoginErrorHandler;
import app.chat.view.UpgradeManager;
import app.dialog.AlertHelper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import io.livekit.android.LiveKit;

import im.xinda.youdu.sdk.app.BaseApp;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.impl.ActionHelper;
import im.xinda.youdu.sdk.impl.ConfigHelper;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.NotificationImpl;
import im.xinda.youdu.sdk.impl.UpgradeImpl;
import im.xinda.youdu.sdk.impl.VideoConferenceHelper;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.impl.YouduAppImpl;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.ConferenceInfo;
import im.xinda.youdu.sdk.item.ImmediateEventInfo;
import im.xinda.youdu.sdk.item.PushConfigInfo;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.presenter.ErrorCodePresentListener;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.CodeReceiverActivity;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.activities.UserActivity;
import im.xinda.youdu.ui.activities.WebActivity;
import im.xinda.youdu.ui.adapter.ChatAdapter;
import im.xinda.youdu.ui.widget.LoadingIndicator;
import im.xinda.youdu.ui.widget.UpgradeNotifier;

import io.livekit.android.util.LoggingLevel;

import java.util.ArrayList;
import java.util.UUID;

import im.xinda.youdu.R;

import notification.MessageNotifier;

import org.jetbrains.annotations.Nullable;

import config.DeviceConfig;

import pushchannel.NotificationChannelHelper;

public class YouduApp extends BaseApp {

    public static final String CHANNEL_ID = "YOUDU_PUSH_CHANNEL_ID";

    /**
     * Runs on the main executor and skips when WebActivity is already showing an RTC page.
     * Otherwise it opens the conference content under a fresh random id, and after
     * getStayDurationInMilli() milliseconds it posts NOTIFICATION_STOP_RING_AND_CLOSE carrying
     * that same id.
     */
    private static void startConferenceRing(ConferenceInfo conferenceInfo) {
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            protected void run() {
                if(SdkBootstrap.getCurrentActivity() instanceof WebActivity && ((WebActivity) SdkBootstrap.getCurrentActivity()).isYDRtcPage()){
                    return;
                }
                String notificationId =  UUID.randomUUID().toString();
                AppNavigator.loadPageThenOpen(SdkBootstrap.getAppContext(),conferenceInfo.getContent(),notificationId);
                TaskManager.getMainExecutor().postDelayed(new Task() {
                    @Override
                    protected void run() {
                        NotificationCenter.post("NOTIFICATION_STOP_RING_AND_CLOSE", new Object[]{notificationId});
                    }
                },conferenceInfo.getStayDurationInMilli());
                Logger.error("stopRingAndVibrateForConference倒计时" + conferenceInfo.getStayDuration());
            }
        });

    }

    /**
     * Registers sdkHost with SdkBootstrap, then keeps LiveKit to ERROR-level logs with WebRTC
     * logging off.
     */
    public static void onAppCreate(Application app, SdkBootstrap.Host sdkHost) {
        SdkBootstrap.init(sdkHost);

        LiveKit.setLoggingLevel(LoggingLevel.ERROR);
        LiveKit.setEnableWebRTCLogging(false);

    }

    public static void onAppCreate(Application app) {
        // Uses the shared SdkProvider, so repeated calls pass the same host.
        onAppCreate(app, SdkProvider.getInstance(app));

    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("PERFORMANCE_TEST", "attachBaseContext: " + System.currentTimeMillis());
        // Wrapping the base context in the chosen locale makes resources read through this
        // Application, such as the channel strings in onCreate, use that language.
        super.attachBaseContext(LanguageUtil.applyLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        onAppCreate(this);
        // Runs after onAppCreate, with the channel's name and description taken from localized
        // resources.
        NotificationChannelHelper.createChannel(this, CHANNEL_ID, getString(R.string.push_channel_name), getString(R.string.push_channel_description));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops every cached image and asks the VM to collect when the system runs low on memory.
        ImageLoader.getInstance().clearAll();
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    @Override
    @Nullable
    public Activity getCurrentResumeActivity() {
        return null;
    }

    @Override
    public boolean isAppForeground() {
        return false;
    }

    public static class SdkProvider extends SdkBootstrap.Host {

        /**
         * Created on the first getInstance call and reused after that; the application passed on
         * later calls is ignored.
         */
        private static SdkProvider instance;

        protected SdkProvider(Application application) {
            super(application);
        }

        public static SdkProvider getInstance(Application application) {
            if (instance == null) {
                instance = new SdkProvider(application);
            }
            return instance;
        }

        @Override
        public ActionHelper getActionHelper() {
            return ChatViewUtils.INSTANCE::onSpanTouched;
        }

        @Override
        public ConfigHelper getConfigHelper() {
            // A new helper per call; each getter reads DeviceConfig.features when called and
            // caches nothing.
            return new ConfigHelper() {

                @Override
                public ServerInfo getDefaultServer() {
                    return DeviceConfig.features.getDefaultServerConfig();
                }

                @Override
                public boolean enableAssistant() {
                    // The SDK asks for enabled and account-only flags, so this and the next
                    // feature value are negated.
                    return !(DeviceConfig.features.isAssistantDisabled());
                }

                @Override
                public boolean isLoginAccountOnly() {
                    return !(DeviceConfig.features.isAccountLoginEnabled());
                }

                @Override
                public Bitmap getLogo() {
                    return ChatViewUtils.INSTANCE.getHelpIcon();
                }

                // One push config per vendor push service, each passed straight through from the
                // device features.
                @Override
                public PushConfigInfo getHuaweiPushConfig() {
                    return DeviceConfig.features.getHuaweiPushConfig();
                }

                @Override
                public PushConfigInfo getXiaomiPushConfig() {
                    return DeviceConfig.features.getXiaomiPushConfig();
                }

                @Override
                public PushConfigInfo getOppoPushConfig() {
                    return DeviceConfig.features.getOppoPushConfig();
                }

                @Override
                public PushConfigInfo getHONORPushConfig() {
                    return DeviceConfig.features.getHonorPushConfig();
                }

                @Override
                public PushConfigInfo getMeizuPushConfig() {
                    return DeviceConfig.features.getMeizuPushConfig();
                }

                @Override
                public PushConfigInfo getVivoPushConfig() {
                    return DeviceConfig.features.getVivoPushConfig();
                }

            };
        }

        @Override
        public EventImpl getEventImpl() {
            return new EventImpl() {
                // Runs when the kickout dialog is confirmed: a user already on LoginActivity stays
                // there, and any other activity goes through logoutWithWipe.
                private static void logoutUnlessLogin(Activity activity, String userInfo) {
                    if (activity instanceof LoginActivity) {
                        return;
                    }
                    AppNavigator.logoutWithWipe(activity);
                }

                @Override
                public void onPlayAudioFailure(String hint) {
                    // The hint is shown only on a BaseActivity; otherwise it is dropped.
                    Activity token = SdkBootstrap.getCurrentActivity();
                    if (token != null && token instanceof BaseActivity) {
                        ((BaseActivity) token).showHint(hint, false);
                    }
                }


                @Override
                public void onWipeData(ArrayList users) {
                    AppNavigator.openWipeData(getApplication().getApplicationContext(), users);
                }

                @Override
                public void onEnterPassword() {
                    AppNavigator.openEnterPassword(getApplication().getApplicationContext());
                }

                @Override
                public void onBindMobile(Activity activity, String mobile) {
                    // Does nothing on the login or code-receiving page; anywhere else the current
                    // activity is logged out.
                    if (SdkBootstrap.getCurrentActivity() instanceof LoginActivity
                            || SdkBootstrap.getCurrentActivity() instanceof CodeReceiverActivity) {
                    } else {
                        AppNavigator.logout(SdkBootstrap.getCurrentActivity());
                    }
                }

                @Override
                public void onShowKickout(Activity activity, String msg) {
                    // Neither back nor an outside touch closes it, so the user closes it through
                    // its button, which leads to logoutUnlessLogin.
                    Dialog dialog = new AlertHelper(activity).setMessage(msg)
                            .setPositiveText(activity.getString(R.string.button_known))
                            .setPositiveAction(positive -> {
                                logoutUnlessLogin(activity, positive);
                            });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

                @Override
                public void onCreatePassword() {
                    AppNavigator.openCreatePassword(SdkBootstrap.getAppContext(), 2);
                }

                @Override
                public void showLoginFailedMessage(int code, String message, String content) {

                    // The current activity and content must be non-null. Pages are matched by
                    // simple class name. Nothing is shown on the three password-recovery pages or
                    // while NetworkConfig.isActive() is true. Empty content shows the code and
                    // message only, and other content shows a dialog with it.
                    Activity topActivity = SdkBootstrap.getCurrentActivity();
                    boolean isForgetPasswordCodePage = topActivity.getClass().getSimpleName().equals("CodeReceiverActivity");
                    boolean isResetPasswordCodePage = topActivity.getClass().getSimpleName().equals("LoginForgotPwdCodeActivity");
                    boolean isForgetPasswordPage = topActivity.getClass().getSimpleName().equals("LoginForgotPwdActivity");
                    if (isForgetPasswordCodePage || isResetPasswordCodePage || isForgetPasswordPage) {
                        return;
                    }
                    if (NetworkConfig.isActive()) {
                        return;
                    }
                    if (content.isEmpty()) {
                        LoginErrorHandler.getInstance(SdkBootstrap.getCurrentActivity()).showErrorCode(code, message);
                    } else {
                        LoginErrorHandler.getInstance(SdkBootstrap.getCurrentActivity()).showErrorDialog(content, code, message);
                    }

                }


                @Override
                public void onChangePsw() {
                    // The callback gets the current activity as its token and unregisters itself
                    // through markCallbackFinished below.
                    SdkBootstrap.registerCallback(new TaskCallback() {
                        @Override
                        public void onFinished(Object token) {
                            changePassword((Activity) token);
                        }

                        public void changePassword(Activity activity) {
                            AppInfo appModel = AppInfo.getSysPassModifyApp();
                            final LoadingIndicator loading = new LoadingIndicator(activity);
                            // A non-cancelable loading indicator covers the URL request, and the
                            // response dismisses it if it is still showing.
                            loading.show(activity.getString(R.string.button_getting_app_url));
                            loading.setCancelable(false);
                            YDApiClient.INSTANCE.getModelManager().getCollectionModel()
                                    .getAppWebUrl(appModel.getAppId(), pair -> {
                                                if (loading.isShowing()) {
                                                    loading.dismiss();
                                                }
                                                // pair.second is the URL on success; when it is
                                                // null, pair.first is shown as a hint, which needs
                                                // the activity to be a BaseActivity.
                                                if (pair.second != null) {
                                                    AppNavigator.openWebWithRequest(activity, (String) pair.second, 1,
                                                            "", false, true, 0);
                                                } else {
                                                    ((BaseActivity) activity).showHint((String) pair.first, false);
                                                }
                                            }
                                            , appModel.getParam());
                            // Runs right after getAppWebUrl is called and does not wait for its
                            // response.
                            SdkBootstrap.markCallbackFinished(this);
                        }
                    });
                }

                @Override
                public void onNewAvatarDownloaded(String url) {
                    // Evicts the cached head image for this url so the next load shows the new
                    // avatar.
                    ImageLoader.getInstance().removeHead(url);
                }

                @Override
                public void onInitStaticString() {
                    // Refreshes the static strings kept by ChatAdapter and UserActivity.
                    ChatAdapter.initLabels();
                    UserActivity.Companion.initTags();
                }

            };
        }

        @Override
        public NotificationImpl getNotificationImpl() {
            // Each method forwards to the MessageNotifier singleton.
            return new NotificationImpl() {

                @Override
                public void onMessageInfo(MessageInfo m) {
                    MessageNotifier.getInstance().notifyMessage(m);
                }

                @Override
                public void onAPPOnBackgroundPMessageInfo(MessageInfo m) {
                    // The background path uses the silent notify call.
                    MessageNotifier.getInstance().notifyMessageSilent(m);
                }

                @Override
                public void onImmediateEvent(ImmediateEventInfo m) {
                    MessageNotifier.getInstance().showImmediateEvent(m);
                }


                @Override
                public void onAppNotice(AppNotice appNotice, String sessionId) {
                    // The badge is refreshed for every notice, but a notification is posted only
                    // for a notice with a tip and a count above zero.
                    MessageNotifier.getInstance().updateBadgeCount();
                    if (StringUtils.isEmptyOrNull(appNotice.getTip()) || appNotice.getCount() <= 0) {
                        return;
                    }
                    MessageNotifier.getInstance().notifyAppNotice(appNotice, sessionId);
                }

                @Override
                public String nowChatSessionId() {
                    // Read from MessageNotifier's static visibleSessionId.
                    return MessageNotifier.visibleSessionId;
                }

                @Override
                public void cancelExternalPushIfNeeded() {
                    MessageNotifier.getInstance().clearNotifications();
                }

                @Override
                public void cancel(String sessionId) {
                    MessageNotifier.getInstance().cancelSessionNotification(sessionId);
                }

                @Override
                public void cancelAll() {
                    MessageNotifier.getInstance().cancelAllNotifications();
                }

            };
        }

        @Override
        public UpgradeImpl getUpgradeImpl() {
            return new UpgradeImpl() {


                @Override
                public void onDownloadApk(String url, String md5) {
                    // The md5 is passed with the url to UpgradeNotifier.
                    UpgradeNotifier.upgrade(url, md5);
                }

                @Override
                public void checkUpgrade() {
                    UpgradeManager.getInstance().checkUpgrade(false);
                }
            };
        }

        @Override
        public VideoConferenceHelper getVideoConferenceHelper() {
            return new VideoConferenceHelper() {

                @Override
                public boolean hasVideoCall() {
                    return MessageNotifier.getInstance().isVoipNotifying();
                }

                @Override
                public void hideFloatView() {
                    MessageNotifier.getInstance().closeFloatWindow();
                }

                @Override
                public void changeFloatView() {
                    MessageNotifier.getInstance().resetFloatLayout();
                }

                @Override
                public void onVideoConference(String userId, long gid, boolean isCaller) {
                    AppNavigator.gotoConferenceOnStart(userId, gid);
                }

                @Override
                public void cancelVideoConference() {
                    // The call notification is cancelled before the ring player is released.
                    MessageNotifier.getInstance().cancelVoipNotification();
                    MessageNotifier.getInstance().releaseRingPlayer();
                }

                @Override
                public void onOpenViduConferenceReminder(ConferenceInfo conferenceInfo) {
                    // startConferenceRing opens the page and schedules the stop signal.
                    startConferenceRing(conferenceInfo);
                }
            };
        }

        @Override
        public YouduAppImpl getAppImpl() {
            return new YouduAppImpl() {
                @Override
                public Application getContext() {
                    return getApplication();
                }

                @Override
                public Activity currentActivity() {
                    return SdkBootstrap.getCurrentActivity();
                }

                @Override
                public void currentActivityWithCallback(TaskCallback callback) {
                    // This method and the next forward to SdkBootstrap's registerCallback and
                    // markCallbackFinished, the same pair onChangePsw uses.
                    SdkBootstrap.registerCallback(callback);
                }

                @Override
                public void clearActivityCallBack(TaskCallback callback) {
                    SdkBootstrap.markCallbackFinished(callback);
                }

                @Override
                public ErrorCodePresentListener errorCodePresenter() {
                    // Built for the activity that YDApiClient.appImpl.currentActivity() returns.
                    return ErrorDialogPresenter.getInstance(YDApiClient.appImpl.currentActivity());
                }


                @Override
                public String getAppName() {
                    // Internal builds get app_name_internal, and all others get app_name.
                    return getApplication().getString(DisplayUtils.isInternalBuild(YDApiClient.INSTANCE.getContext()) ? R.string.app_name_internal : R.string.app_name);
                }
            };
        }

    }

}
