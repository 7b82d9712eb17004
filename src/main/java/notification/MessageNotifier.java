package notification;

import im.xinda.youdu.R;

import app.activity.SdkBootstrap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.chat.view.AppNavigator;
import app.chat.view.PermissionHelper;
import app.dialog.AlertDialogBuilder;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.AppNotice;
import im.xinda.youdu.sdk.item.ImmediateEventInfo;
import im.xinda.youdu.sdk.item.MediaChatInfo;
import im.xinda.youdu.sdk.item.NotificationRecord;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.loader.RingPlayer;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDStateModel;
import im.xinda.youdu.sdk.model.NetworkConfig;
import im.xinda.youdu.sdk.utils.ActivityStack;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.EnterpriseAppActivity;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.activities.MainActivity;
import im.xinda.youdu.ui.activities.VideoViewActivity;
import im.xinda.youdu.ui.fragment.SessionFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;


public class MessageNotifier {

    public static String visibleSessionId;

    public static final int TOTAL_NOTIFICATION_LIMIT = 4;
    public static final int NO_ID = -1, FLOAT_ID = -1, VC_FLOAT_ID = -2, APP_NOTIFY_ID = -3,
            IMMEDIATE_EVENT_ID = -4, INVALID_EVENT_ID = -5, NOTIFY_ALL_ID = -6;
    public static final int APP_NOTIFY_DELAY_TIME = 1 * 1000;
    public static final long STANDARD_DELETE_DELAY_TIME = 60 * 1000;
    public static final String NOTIFICATION_FLOAT = "FeloNotificationService";
    public static final String APP_NOTIFY_NOTIFICATION = "NotificationService";
    public static final String VOIP_NOTIFICATION = "VOIP_NOTIFICATION";
    public static final String NOTICE_NOTIFICATION = "NOTICE_NOTIFICATION";
    public static final String CHANNEL_ID = "im.xinda.youdu.channelId";
    public static final String CHANNEL_NAME = "TCP消息通知";
    public static final int[] reservedIds = new int[]{FLOAT_ID, VC_FLOAT_ID, APP_NOTIFY_ID, IMMEDIATE_EVENT_ID, INVALID_EVENT_ID, NOTIFY_ALL_ID};
    public static final String[] specialBrands = new String[]{"xiaomi", "huawei", "meizu"};
    public static final int[] defaultImportances = new int[]{-1, -1, 5};
    private static long lastSoundTime = -1, lastVibrateTime = -1;
    public static long lastTipTime;
    private static int totalCount;
    private static MessageNotifier instance;
    public static long[] vibratePattern = new long[]{0, 300};
    public static long[] alternatePattern = new long[]{1000, 1000};
    private boolean isRestrictedBrand = false;
    private boolean supportsBadge = false;
    private Set<String> notifiedSessionIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private ConcurrentHashMap<String, Long> msgIdMap;
    private TaskExecutor serialExecutor = TaskManager.createSerialExecutor("NotificationServiceExecutor");
    private String lastTitle;
    private String lastContent;
    private String lastSessionId;
    private String noticeSessionId;
    boolean soundEnabled = false;
    boolean vibrateEnabled = false;

    private int badgeCount = 0;

    /**
     * 消息通知IDs（弹窗通知的条数）的管理
     */
    private ReentrantLock lock = new ReentrantLock();
    private List<Integer> activeShowIds = new ArrayList<>();
    private List<Integer> pendingNotifyIds = new ArrayList<>();
    private Map<String, NotificationRecord> sessionRecords = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Integer> showIdCounts = new ConcurrentHashMap();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private RingPlayer callRingPlayer;
    private RingPlayer tipRingPlayer;
    private boolean ringerPlaying = false;
    private boolean tipRinging = false;
    private String ringingSessionId;
    private WindowManager windowManager = null;
    private LinearLayout floatView;
    private Boolean floatWindowActive = false;
    private boolean voipNotifying;
    private boolean allCancelled;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            totalCount--;
            serialExecutor.post(new Task() {
                @Override
                public void run() {
                    showNotification(lastTitle, lastContent, lastSessionId);
                }
            });
        }
    };

    private MessageNotifier() {
        isRestrictedBrand = !isStandardBrand();
        supportsBadge = checkBadgeSupport();
    }

    private void updateRecordSize(SessionInfo sessionInfo, long msgId) {
        NotificationRecord record = getOrCreateRecord(sessionInfo.getSessionId());
        int size = (int) (msgId - record.getMsgId()), maxSize = sessionInfo.getUnreadSize();
        record.setSize(Math.max(Math.min(size, maxSize), 1));
        if (Math.min(size, maxSize) < 1) {
            Logger.debug("updateNotificationRecord:" + sessionInfo.getSessionId() + "," + sessionInfo.getVisibility() + "," + sessionInfo.getLastReadMsgId() + "," + sessionInfo.getMaxMsgId());
        }
    }

    private void cancelStaleNotifications() {
        final Context context = SdkBootstrap.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        try {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            if (notifications == null) {
                return;
            }
            for (StatusBarNotification sn : notifications) {
                if (isShowIdActive(sn.getId())) {
                    continue;
                }
                notificationManager.cancel(NOTIFICATION_FLOAT, sn.getId());
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    private long getLastMsgId(String sessionId) {
        if (sessionId == null) {
            return 0;
        }
        Long msgId = getMsgIdMap().get(sessionId);
        return msgId != null ? msgId : 0;
    }

    private Map<String, Long> getMsgIdMap() {
        if (msgIdMap == null) {
            msgIdMap = YDApiClient.INSTANCE.getModelManager().getCollectionModel().loadLastNotificationMsgIdMap();
        }
        return msgIdMap;
    }

    private boolean isShowIdActive(int showId) {
        //判断showId是否在当前已显示的通知ID范围内
        int size = activeShowIds.size();
        int start = size > 0 ? activeShowIds.get(0) : 0;
        int end = size > 0 ? activeShowIds.get(activeShowIds.size() - 1) : 0;
        return size > 0 && showId >= start && showId <= end;
    }

    private boolean shouldNotify(SessionInfo sessionInfo, MessageInfo messageInfo, boolean muted) {
        String sessionId = messageInfo.getSessionId();
        if (!muted) {
            NotificationRecord record = getOrCreateRecord(sessionId);
            long notificationMsgId = record.getMsgId();
            if (getLastMsgId(sessionId) == 0) {
                //no record yet, start from the read position of the session
                record.setMsgId(Math.max(sessionInfo.getLastReadMsgId() + sessionInfo.getVisibility(), sessionInfo.getMaxMsgId() - 1));
            }
            saveMsgId(sessionId, messageInfo.getMsgId());
            if (sessionInfo.isRead()) {
                return false;
            }
            if (notificationMsgId >= messageInfo.getMsgId()) {
                return false;
            }
        }
        long gid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
        if (messageInfo.getSender() == gid) {// or send by current user
            return false;
        }
        if (UIModel.isAtMsg(messageInfo)) {
            return true;
        }
        YDStateModel stateModel = YDApiClient.INSTANCE.getModelManager().getStateModel();
        String myState = stateModel.getMyState();
        //the property of remind in the pre-setting, can make a management of the important messages
        boolean remindMobile = false;
        if ((myState.equals(YDStateModel.PC_ONLINE)) || (myState.equals(YDStateModel.WEB_ONLINE)) || (myState.equals(YDStateModel.RTX_ONLINE))
                || (myState.equals(YDStateModel.MAC_ONLINE)) || (myState.equals(YDStateModel.IPAD_ONLINE))) {
            remindMobile = UIModel.isClockApp(messageInfo) || YDApiClient.INSTANCE.getModelManager().getSettingModel().getMsgRemindPreferenceLocal();
        }
        if ((!remindMobile) && (myState.equals(YDStateModel.PC_ONLINE) || myState.equals(YDStateModel.WEB_ONLINE) ||
                myState.equals(YDStateModel.RTX_ONLINE) || myState.equals(YDStateModel.MAC_ONLINE) || myState.equals(YDStateModel.IPAD_ONLINE))) {
            return false;
        }
        if (DisplayUtils.isAppOnForeground() && !DisplayUtils.isScreenLocked() && ActivityStack.getInstance().isTopActivity(MainActivity.class)) {
            return false;
        }
        //if sessionInfo has been set slient
        if (YDApiClient.INSTANCE.getModelManager().getSettingModel().isSilentSession(sessionId)) {
            return false;
        }
        if (visibleSessionId != null && visibleSessionId.equals(sessionId)) {
            //vibrate when visible
            if (System.currentTimeMillis() - lastVibrateTime > 1000
                    && YDApiClient.INSTANCE.getModelManager().getSettingModel().haveVibration()) {
                DisplayUtils.vibrate(600);
                lastVibrateTime = System.currentTimeMillis();
            }
            return false;
        }
        return true;
    }

    private NotificationRecord getOrCreateRecord(String sessionId) {
        NotificationRecord record = sessionRecords.get(sessionId);
        if (record == null) {
            record = new NotificationRecord();
            sessionRecords.put(sessionId, record);
        }
        if (record.getMsgId() == null) {
            record.setMsgId(getLastMsgId(sessionId));
        }
        return record;
    }

    private Pair<String, String> buildMessageTips(SessionInfo sessionInfo, MessageInfo messageInfo, boolean muted) {
        String content = UIModel.messageInfoToStringNoEM(messageInfo);
        String title = "";
        if (!content.isEmpty() && content.charAt(content.length() - 1) == '\u0005') {
            if (!muted) {
                return new Pair<>(null, "");
            }
        }
        if ((content.isEmpty() || content.charAt(content.length() - 1) != '\u0005')) {
            if (sessionInfo.isSession() || sessionInfo.isBroadcast()) {
                title = UIModel.getOrgDisplayName(messageInfo.getSender()) + ": ";
            }
        }
        String tip = UIModel.getTitleName(sessionInfo);
        if (tip.equals(ResourceUtils.getFormattedString(R.string.saved_msg))) {
            tip = ResourceUtils.getFormattedString(R.string.saved_msg_short);
        } else if (tip.equals(ResourceUtils.getFormattedString(R.string.model_clock_name))) {
            tip = ResourceUtils.getFormattedString(R.string.model_clock_name_short);
        }
        content = title + content;
        return new Pair<>(tip, content);
    }

    private int getMsgSize() {
        totalCount = 0;
        for (Iterator<String> iterator = notifiedSessionIds.iterator(); iterator.hasNext(); ) {
            NotificationRecord record = getOrCreateRecord(iterator.next());
            totalCount += record.getSize();
        }
        if (notifiedSessionIds.size() > 3 && Logger.DEBUG) {
            for (Iterator<String> iterator = notifiedSessionIds.iterator(); iterator.hasNext(); ) {
                String sessionId = iterator.next();
                NotificationRecord record = getOrCreateRecord(sessionId);
                Logger.debug("getMsgSize: " + sessionId + "," + record.getMsgId() + "," + record.getSize() + "," + record.getShowId());
                SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(sessionId);
                if (sessionInfo != null) {
                    Logger.debug("sessionInfo: " + sessionInfo.getVisibility() + "," + sessionInfo.getMaxMsgId() + "," + sessionInfo.getLastReadMsgId() + "," + getLastMsgId(sessionId));
                }
            }
        }
        return totalCount;
    }

    private Notification buildNotification(Context context, String ticker, PendingIntent pi, String title, String contentText, boolean sound, boolean needVibrate, Bitmap bitmap) {
        sound = sound && VideoViewActivity.isStop;
        return buildNotificationWithChannel(context, ticker, pi, title, contentText, sound, needVibrate, bitmap, NotificationManager.IMPORTANCE_HIGH);
    }

    private Notification buildNotificationWithChannel(Context context, String ticker, PendingIntent pi, String title, String contentText, boolean sound, boolean needVibrate, Bitmap bitmap, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The system keeps the sound and vibration that a channel was created with, so each combination has its own.
            String channelId = CHANNEL_ID + (sound ? "" : ".noSound") + (needVibrate ? "" : ".noVibration");
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setTicker(ticker)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.app_notice)
                    .setLargeIcon(bitmap)
                    .setContentIntent(pi);
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                builder.setNumber(badgeCount);
            }

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
            }
            notificationChannel.enableVibration(needVibrate);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setVibrationPattern(!needVibrate ? null : vibratePattern);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.argb(255, 255, 255, 255));

            if (!sound) {
                notificationChannel.setSound(null, null);
            } else {
                AudioAttributes.Builder attr = new AudioAttributes.Builder();
                attr.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attr.build());
            }
            notificationManager.createNotificationChannel(notificationChannel);
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Youdu")
                    .setSmallIcon(R.drawable.app_notice)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(contentText);
            builder.setContentIntent(pi);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(ticker);
            builder.setAutoCancel(true);
            builder.setVibrate(!needVibrate ? new long[]{0, 0} : vibratePattern);
            builder.setLights(Color.argb(255, 255, 255, 255), 1000, 3000);
            builder.setPriority(android.app.Notification.PRIORITY_HIGH);
            if (sound) {
                builder.setSound(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION));
            }
            return builder.build();
        }
    }

    /**
     * 设置悬浮窗布局定位
     *
     * @param context
     */
    private WindowManager.LayoutParams createFloatLayoutParams(Context context) {
        // 1 设置窗体
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 1.1 设置窗体的类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 1.2 设置窗体的显示效果
        params.format = PixelFormat.RGBA_8888;
        // 1.3 设置窗体的行为
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 1.4 设置停靠的位置
        params.gravity = Gravity.START | Gravity.TOP;
        // 1.5 设置窗体的宽高
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 1.6 设置位置 根据坐标系的位置（手机屏幕左上角点）
        final int screenWidth = DisplayUtils.getScreenWidth(context);
        final int unit = DisplayUtils.dpToPx(context, 1);
        final MediaChatInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo();
        if (info.isMutedVideo() || info.getType() == MediaChatInfo.Type.VideoConference) {
            //show the audio layout when video is muted
            params.x = screenWidth - 80 * unit - 8 * unit;
            params.y = 48 * unit;
            View.inflate(context, R.layout.view_audio_mute_video, floatView);
        } else {
            params.x = screenWidth - 90 * unit - 10 * unit;
            params.y = 20 * unit / 2;
        }

        return params;
    }

    private Bitmap getNotificationIcon(String sessionId, boolean useAppIcon) {
        if (useAppIcon && needsHeadBitmap()) {
            return YDApiClient.INSTANCE.getModelManager().getAvatarModel().getHead(sessionId, false);
        }
        return ChatViewUtils.INSTANCE.getHelpIcon();
    }


    public void saveMsgId(String sessionId, long msgId) {
        if (getLastMsgId(sessionId) < msgId) {
            msgIdMap.put(sessionId, msgId);
            YDApiClient.INSTANCE.getModelManager().getCollectionModel().saveLastNotificationMsgIdMap(msgIdMap);
        }
    }

    public void cancelSessionNotification(String sessionId) {
        if (sessionId.equals(lastSessionId)) {
            mainHandler.removeCallbacks(refreshTask);
        }
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
        }
        NotificationRecord record = getOrCreateRecord(sessionId);
        Integer showId = record.getShowId();
        record.setMsgId(getLastMsgId(sessionId));
        Context context = SdkBootstrap.getAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (sessionId.equals(noticeSessionId)) {
            notificationManager.cancel(NOTIFICATION_FLOAT, IMMEDIATE_EVENT_ID);
        }
        try {
            if (!lock.tryLock(1000, TimeUnit.MILLISECONDS)) {
                return;
            }
            notifiedSessionIds.remove(sessionId);
            if (showId != null) {
                notificationManager.cancel(NOTIFICATION_FLOAT, showId);
                activeShowIds.remove(showId);
                showIdCounts.remove(showId);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    private boolean checkBadgeSupport() {
        //支持角标的品牌
        String[] BADGE_BRANDS = {"vivo", "HONOR"};
        boolean flag = false;
        //判断是否为小米
        String MANUFACTURER = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(MANUFACTURER) || "samsung".equalsIgnoreCase(MANUFACTURER)) {
            Logger.info("Notification XIAOMI: SAMSUNG：SessionFragment.Companion.getTotalUnreadSize()：  " + SessionFragment.Companion.getTotalUnreadSize());
            flag = true;
        }
        if ("huawei".equalsIgnoreCase(MANUFACTURER)) {
            try {
                PackageInfo packageInfo = SdkBootstrap.getAppContext().getPackageManager().getPackageInfo("com.huawei.android.launcher", 0);
                Logger.info("Notification HUAWEI：SessionFragment.Companion.getTotalUnreadSize()：  " + SessionFragment.Companion.getTotalUnreadSize() + " versionCode: " + packageInfo.versionCode);
                if (packageInfo.versionCode >= 63029) {
                    Logger.info("Notification supportCornerMark true：  " + SessionFragment.Companion.getTotalUnreadSize());
                    return true;
                }
            } catch (Exception e) {
            }
        }
        for (String localBrand : BADGE_BRANDS) {
            if (localBrand.equalsIgnoreCase(Build.MANUFACTURER)) {
                Logger.info("Notification VIVO：SessionFragment.Companion.getTotalUnreadSize()：  " + SessionFragment.Companion.getTotalUnreadSize());
                return true;
            }
        }
        if (!flag) {
            Logger.info("Notification supportCornerMark false：  " + SessionFragment.Companion.getTotalUnreadSize());
        }
        return flag;
    }

    private boolean isStandardBrand() {
        String MANUFACTURER = Build.MANUFACTURER;
        for (String localBrand : specialBrands) {
            if (localBrand.equalsIgnoreCase(MANUFACTURER)) {
                return false;
            }
        }
        return true;
    }

    private boolean needsHeadBitmap() {
        return !isRestrictedBrand || android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei");
    }

    public void cancelAllNotifications() {
        try {
            if (activeShowIds.isEmpty() && allCancelled && pendingNotifyIds.isEmpty()) {
                return;
            }
            //clear badge number
            updateBadge(null, 0);
            NotificationManager nrMgr = (NotificationManager) SdkBootstrap.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            sessionRecords.clear();
            mainHandler.removeCallbacks(refreshTask);
            for (int i = 0; i < activeShowIds.size(); i++) {
                nrMgr.cancel(NOTIFICATION_FLOAT, activeShowIds.get(i));
            }
            for (int i = 0; i < pendingNotifyIds.size(); i++) {
                nrMgr.cancel(NOTIFICATION_FLOAT, pendingNotifyIds.get(i));
            }
            for (int i = 0; i < reservedIds.length; i++) {
                nrMgr.cancel(NOTIFICATION_FLOAT, reservedIds[i]);
            }
            totalCount = 0;
            try {
                lock.tryLock(1000, TimeUnit.MILLISECONDS);
                activeShowIds.clear();
                pendingNotifyIds.clear();
                showIdCounts.clear();
                notifiedSessionIds.clear();
            } catch (Exception ex) {
                Logger.error(ex);
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
            allCancelled = true;
        } catch (Exception e) {
            Log.e("not", "cancelAll  " + e.getLocalizedMessage());
        }
    }

    private int assignShowId(NotificationManager notificationManager, String sessionId) {
        NotificationRecord record = getOrCreateRecord(sessionId);
        Integer showId = record.getShowId();
        int last = 0, first = 0;
        boolean needsDisplay = false;
        int size = activeShowIds.size();
        if (size > 0) {
            first = activeShowIds.get(0);
            last = activeShowIds.get(activeShowIds.size() - 1);
        }
        if (showId == null) {
            showId = last + 1;
            needsDisplay = true;
        } else if (showId == last) {
            //do nothing if showIds are the same, keeps order
        } else {
            if (activeShowIds.contains(showId)) {
                notificationManager.cancel(NOTIFICATION_FLOAT, showId);
                activeShowIds.remove(showId);
                showIdCounts.remove(showId);
            }
            showId = last + 1;
            needsDisplay = true;
        }
        if (needsDisplay) {
            activeShowIds.add(showId);
            record.setShowId(showId);
            if (activeShowIds.size() > TOTAL_NOTIFICATION_LIMIT) {
                notificationManager.cancel(NOTIFICATION_FLOAT, first);
                showIdCounts.remove(first);
                activeShowIds.remove(0);
            }
        }
        return showId;
    }

    public void scheduleFloatTimer() {
        MediaChatInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo();
        if (!info.isFloatWindow()) {
            return;
        }
        updateCallTime();
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                scheduleFloatTimer();
            }
        }, 1000);
    }


    private void handleMessage(MessageInfo info, boolean muted, boolean forced) {
        serialExecutor.post(new Task() {
            @Override
            public void run() {
                SessionInfo sessionInfo = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(info.getSessionId());
                if (sessionInfo == null) {
                    Logger.error("handle a message info, but session info is null");
                    return;
                }
                if (info.getSender() == 0) {
                    Logger.error("handle a message info, but sender's id is 0");
                    return;
                }
                if (!DisplayUtils.isAppOnForeground()) {
                    NetworkConfig.setSyncing(true);
                }
                YDStateModel stateModel = YDApiClient.INSTANCE.getModelManager().getStateModel();
                String myState = stateModel.getMyState();
                //the property of remind in the pre-setting, can make a management of the important messages
                boolean remindMobile = false;
                if ((myState.equals(YDStateModel.PC_ONLINE)) || (myState.equals(YDStateModel.WEB_ONLINE)) || (myState.equals(YDStateModel.RTX_ONLINE))
                        || (myState.equals(YDStateModel.MAC_ONLINE)) || (myState.equals(YDStateModel.IPAD_ONLINE))) {
                    remindMobile = UIModel.isClockApp(info) || YDApiClient.INSTANCE.getModelManager().getSettingModel().getMsgRemindPreferenceLocal();
                }
                if ((!remindMobile) && (myState.equals(YDStateModel.PC_ONLINE) || myState.equals(YDStateModel.WEB_ONLINE) ||
                        myState.equals(YDStateModel.RTX_ONLINE) || myState.equals(YDStateModel.MAC_ONLINE) || myState.equals(YDStateModel.IPAD_ONLINE))) {
                    return;
                }
                if (forced) {
                    long gid = YDApiClient.INSTANCE.getModelManager().getYdAccountInfo().getGid();
                    if (info.getSender() == gid) {// or send by current user
                        Logger.error("handle a message info, but sender's myState is self");
                        return;
                    }
                    if (DisplayUtils.isAppOnForeground()) {
                        Logger.error("handle a message info, but sender's myState is isAppOnForeground");
                        return;
                    }
                    //if sessionInfo has been set slient
                    if (YDApiClient.INSTANCE.getModelManager().getSettingModel().isSilentSession(info.getSessionId())) {
                        Logger.error("handle a message info, but sender's myState is isSlientSession");
                        return;
                    }
                    updateRecordSize(sessionInfo, info.getMsgId());
                    notifiedSessionIds.add(sessionInfo.getSessionId());
                    if (SessionFragment.Companion.getTotalUnreadSize() == -1) {
                        updateBadgeCount();
                    }
                }
                if (!shouldNotify(sessionInfo, info, muted) && !forced) {
                    if (!sessionInfo.isRead() && info.getMsgId() >= getLastMsgId(sessionInfo.getSessionId())) {
                        updateRecordSize(sessionInfo, info.getMsgId());
                        notifiedSessionIds.add(sessionInfo.getSessionId());
                        if (SessionFragment.Companion.getTotalUnreadSize() == -1) {
                            updateBadgeCount();
                        }
                    } else if (sessionInfo.isRead()) {
                        TaskManager.getMainExecutor().post(new Task() {
                            @Override
                            protected void run() {
                                cancelSessionNotification(sessionInfo.getSessionId());
                            }
                        });
                    }
                    return;
                }
                //update record, then show message tip
                updateRecordSize(sessionInfo, info.getMsgId());
                Pair<String, String> tips = null;
                if (isRestrictedBrand) {
                    tips = UIModel.getCompatMessageTips(info, muted);
                } else {
                    tips = buildMessageTips(sessionInfo, info, muted);
                }
                if (tips.first == null) {
                    return;
                }
                mainHandler.removeCallbacks(refreshTask);
                //show notification
                NotificationRecord record = getOrCreateRecord(info.getSessionId());
                int size = record.getSize();
                showNotification(tips.first, size == 1 ? tips.second : ResourceUtils.getFormattedString(R.string.session_pending_messages_prefix, "" + size, tips.second), sessionInfo.getSessionId());
                mainHandler.postDelayed(refreshTask, STANDARD_DELETE_DELAY_TIME);
            }
        });
    }

    public void notifyMessage(MessageInfo messageInfo) {
        handleMessage(messageInfo, false, false);
    }

    public void notifyAppNotice(AppNotice appNotice, String name) {
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                Intent intent = new Intent(SdkBootstrap.getAppContext(), EnterpriseAppActivity.class);
                NotificationManager nrMgr = (NotificationManager) SdkBootstrap.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pi = PendingIntent.getActivity(SdkBootstrap.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = buildNotification(SdkBootstrap.getAppContext(), appNotice.getTip(), pi, name, appNotice.getTip(), true, true, ChatViewUtils.INSTANCE.getHelpIcon());
                nrMgr.notify(NOTIFICATION_FLOAT, VC_FLOAT_ID, notification);
            }
        }, APP_NOTIFY_DELAY_TIME);

    }

    public void notifyMessageSilent(MessageInfo info) {
        handleMessage(info, false, true);
    }

    private void updateBadge(Notification notification, int badgeCount) {
        if (!supportsBadge) {
            return;
        }
        try {
            String mfr = Build.MANUFACTURER;
            // for oppo、xiaomi, set the message count through extraNotification
            if ("xiaomi".equalsIgnoreCase(mfr) || "oppo".equalsIgnoreCase(mfr)) {
                if (notification == null && "xiaomi".equalsIgnoreCase(mfr)) {
                    return;
                }
                Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = extraNotificationField.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, badgeCount);
            } else if ("huawei".equalsIgnoreCase(mfr)) {
                Bundle extra = new Bundle();
                extra.putInt("badgenumber", badgeCount);
                extra.putString("package", PackageUtils.getPackageName(SdkBootstrap.getAppContext()));
                extra.putString("class", "im.xinda.youdu.ui.activities.DefaultActivity");
                SdkBootstrap.getAppContext().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            } else if ("HONOR".equalsIgnoreCase(mfr)) {
                setHonorBadge(badgeCount);
            } else if ("samsung".equalsIgnoreCase(mfr)) {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badgeCount);
                intent.putExtra("badge_count_package_name", PackageUtils.getPackageName(SdkBootstrap.getAppContext()));
                intent.putExtra("badge_count_class_name", "im.xinda.youdu.ui.activities.DefaultActivity");
                SdkBootstrap.getAppContext().sendBroadcast(intent);
            } else if ("vivo".equalsIgnoreCase(mfr)) {
                Intent intent = new Intent();
                intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                // 应用包名
                intent.putExtra("packageName", PackageUtils.getPackageName(SdkBootstrap.getAppContext()));
                // 待显示的应用程序入口 Activity类名（包括完整包名）
                intent.putExtra("className", "im.xinda.youdu.ui.activities.DefaultActivity");
                // 消息数目
                intent.putExtra("notificationNum", badgeCount);
                SdkBootstrap.getAppContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            Logger.info("Notification getLocalizedMessage: " + e.getLocalizedMessage() + "  getMessage: " + e.getMessage());
        }
    }

    public void cancelTipNotification() {
        try {
            if (allCancelled) {
                return;
            }
            allCancelled = true;
            NotificationManager nrMgr = (NotificationManager) SdkBootstrap.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nrMgr.cancel(NOTIFICATION_FLOAT, FLOAT_ID);
        } catch (Exception e) {

        }
    }

    public boolean isVoipNotifying() {
        return voipNotifying;
    }

    public boolean showFloatWindow(Activity activity, final int requestCode) {
        YDApiClient apiClient = YDApiClient.INSTANCE;
        final MediaChatInfo mediaInfo = apiClient.getModelManager().getAgoraModel().getMediaChatInfo();
        if (!mediaInfo.isConversational()) {
            activity.finish();
            return true;
        }
        Toast.makeText(activity, R.string.float_window_tip, Toast.LENGTH_SHORT).show();
        if (!PermissionHelper.hasOverlayPermission()) {
            //show confirm dialog to get overlay permission before execute float func
            ((BaseActivity)activity).showConfirmDialog(ResourceUtils.getFormattedString(R.string.float_hint, LanguageUtil.getAppName()), confirm -> {
                onFloatConfirm(activity, requestCode, mediaInfo, confirm);
            }, ResourceUtils.getFormattedString(R.string.ok));
            return false;
        } else {
            floatWindowActive = true;
            mediaInfo.setFloatWindow(true);
            notifyVoipCall(mediaInfo.getSessionId());
        }
        if (PermissionHelper.hasOverlayPermission()) {
            addFloatView();
            if (mediaInfo.isMutedVideo() || mediaInfo.getType() == MediaChatInfo.Type.VideoConference) {
                scheduleFloatTimer();
                apiClient.getModelManager().getAgoraModel().setRtcStateForFloatView(false);
            } else {
                final View view = apiClient.getModelManager().getAgoraModel().getWorkerThread().renderRemoteViewFor(mediaInfo.getOtherGid());
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
                view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 90), DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 160)));
                floatView.addView(view);
            }
        } else {
            apiClient.getModelManager().getAgoraModel().setRtcStateForFloatView(false);
            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                protected void run() {
                    SdkBootstrap.registerCallback(new TaskCallback() {
                        @Override
                        public void onFinished(Object result) {
                            showDialog((Activity) result);
                        }

                        public void showDialog(Activity activity) {
                            SdkBootstrap.markCallbackFinished(this);
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            builder.setTitle(ResourceUtils.getFormattedString(R.string.permission_overlay_title, YDApiClient.INSTANCE.getAppImpl().getAppName()))
                                    .setContent(ResourceUtils.getFormattedString(R.string.permission_overlay_info))
                                    .setPositiveText(ResourceUtils.getFormattedString(R.string.permission_settings))
                                    .show();
                        }
                    });
                }
            }, 100);
        }
        activity.finish();
        return true;
    }

    private void onFloatConfirm(Activity activity, final int requestCode, MediaChatInfo mediaInfo, String confirm) {
        if (confirm.equals(ResourceUtils.getFormattedString(R.string.ok))) {
            if (AppNavigator.requestOverlayPermission(activity, requestCode)) {
                return;
            }
        }
        floatWindowActive = true;
        mediaInfo.setFloatWindow(true);
        notifyVoipCall(mediaInfo.getSessionId());
        activity.finish();
    }

    public void resetFloatLayout() {
        if (floatView == null) {
            return;
        }
        floatView.removeAllViews();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        params.x = DisplayUtils.getScreenWidth(SdkBootstrap.getAppContext()) - DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 88);
        windowManager.updateViewLayout(floatView, params);
        View.inflate(floatView.getContext(), R.layout.view_audio_mute_video, floatView);
        YDApiClient.INSTANCE.getModelManager().getAgoraModel().setRtcStateForFloatView(false);
        scheduleFloatTimer();
    }

    public void closeFloatWindow() {
        if (floatWindowActive) {
            if (floatView != null) {
                windowManager.removeView(floatView);
                windowManager = null;
                floatView = null;
            }
        }
        floatWindowActive = false;
        YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo().setFloatWindow(false);
    }

    private void onFloatTapCall() {
        closeFloatWindow();
        MediaChatInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo();
        AppNavigator.gotoConferenceOnStart(info.getSessionId(), -1L);
    }

    private void onFloatTapOther() {
        closeFloatWindow();
        MediaChatInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo();
        AppNavigator.gotoConferenceOnStart(info.getSessionId(), -1L);
    }

    private void setFloatDragListener(Context context, View view, WindowManager.LayoutParams layParams) {
        View.OnTouchListener listener = new View.OnTouchListener() {
            PointF downPoint = new PointF();
            Point startPos = new Point();
            boolean move = false;
            boolean autoSnapping = false;

            private void snapTo(int x) {
                if (windowManager == null) {
                    return;
                }
                if (x == layParams.x) {
                    autoSnapping = false;
                    return;
                }
                autoSnapping = true;
                int offset = (x - layParams.x) / 5;
                int max = DisplayUtils.dpToPx(context, 10);
                int min = Math.min(Math.abs(x - layParams.x), DisplayUtils.dpToPx(context, 2));
                if (Math.abs(offset) > max) {
                    if (x - layParams.x < 0) {
                        offset = -1 * max;
                    } else {
                        offset = max;
                    }
                }
                if (Math.abs(offset) < min) {
                    if (x - layParams.x < 0) {
                        offset = -1 * min;
                    } else {
                        offset = min;
                    }
                }
                layParams.x = (offset == 0) ? x : layParams.x + offset;
                windowManager.updateViewLayout(view, layParams);
                TaskManager.getMainExecutor().post(new Task() {
                    @Override
                    public void run() {
                        snapTo(x);
                    }
                });
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoSnapping) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint.set(event.getRawX(), event.getRawY());
                        startPos.set(layParams.x, layParams.y);
                        move = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((event.getRawX() - downPoint.x) * (event.getRawX() - downPoint.x) + (event.getRawY() - downPoint.y) * (event.getRawY() - downPoint.y) > 10.0f * 10.0f) {
                            move = true;
                            layParams.x = startPos.x + (int) (event.getRawX() - downPoint.x);
                            layParams.y = startPos.y + (int) (event.getRawY() - downPoint.y);
                            windowManager.updateViewLayout(view, layParams);
                        }
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!move) {
                            if (floatView == view) {
                                onFloatTapCall();
                            } else {
                                onFloatTapOther();
                            }
                        }
                        break;
                    default:
                        return false;
                }
                //stick to side after release
                if (move) {
                    int screenWidth = DisplayUtils.getScreenWidth(context);
                    int viewWidth = view.getMeasuredWidth();
                    int sideMargin = DisplayUtils.dpToPx(context, 8);
                    if (layParams.x + viewWidth / 2 >= screenWidth / 2) {
                        snapTo(screenWidth - sideMargin - viewWidth);
                    } else {
                        snapTo(sideMargin);
                    }
                }
                return false;
            }
        };
        view.setOnTouchListener(listener);
    }

    private void showNotification(String title, String content, String sessionId) {
        if (DisplayUtils.isAppOnForeground()) {
            Logger.error("handle a message info show, but sender's myState is isAppOnForeground");
            return;
        }
        lastSessionId = sessionId;
        lastTitle = title;
        lastContent = content;

        boolean sound = false;
        boolean vibrate = false;
        updateSoundSettings();
        sound = YDApiClient.INSTANCE.getModelManager().getSettingModel().haveSound();
        vibrate = YDApiClient.INSTANCE.getModelManager().getSettingModel().haveVibration();
        boolean shouldShowMsg = YDApiClient.INSTANCE.getModelManager().getSettingModel().isNotificationShowMessageContent();
        sound = sound && soundEnabled;
        vibrate = vibrate && vibrateEnabled;
        if (YDApiClient.INSTANCE.getModelManager().getSettingModel().isGlobalSilent()) {
            sound = false;
            vibrate = false;
        } else {
            if ((System.currentTimeMillis() - lastSoundTime) > 1000) {
                if (sound) {
                    lastVibrateTime = lastSoundTime = System.currentTimeMillis();
                } else if (vibrate) {
                    lastVibrateTime = System.currentTimeMillis();
                }
            } else {
                sound = false;
                vibrate = false;
            }
        }
        Context appContext = SdkBootstrap.getAppContext();
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.setAction(APP_NOTIFY_NOTIFICATION);
        intent.putExtra("sessionId", shouldShowMsg ? sessionId : "");
        final YDApiClient apiClient = YDApiClient.INSTANCE;
        intent.putExtra("buin", apiClient.getModelManager().getYdAccountInfo().getBuin());
        NotificationManager nrMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        totalCount++;
        Integer showId;
        try {
            lock.lock();
            notifiedSessionIds.add(sessionId);
            if (shouldShowMsg) {
                showId = assignShowId(nrMgr, sessionId);
            } else {
                showId = NO_ID;
            }
        } finally {
            lock.unlock();
        }
        if (!shouldShowMsg) {
            title = LanguageUtil.getAppName();
            content = LanguageUtil.isUsLocale() ? ResourceUtils.getFormattedString(R.string.session_pending_messages_suffix, "" + getMsgSize(), "" + notifiedSessionIds.size()) :
                    ResourceUtils.getFormattedString(R.string.session_pending_messages_suffix, "" + notifiedSessionIds.size(), "" + getMsgSize());
        }
        if (!ActivityStack.getInstance().isTopActivity(LoginActivity.class)) {
            PendingIntent pi = PendingIntent.getActivity(appContext, showId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //badge corner
            int badgeCount = getBadgeCount();
            Logger.info("Notification AllNumber:" + badgeCount);
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                Integer recordShowId = getOrCreateRecord(sessionId).getShowId();
                int realTotal = 0;
                for (Map.Entry<Integer, Integer> entry : showIdCounts.entrySet()) {
                    if (!entry.getKey().equals(recordShowId)) {
                        realTotal += entry.getValue();
                    }
                }
                badgeCount = Math.max(1, badgeCount - realTotal);
                showIdCounts.put(showId, badgeCount);
            }
            this.badgeCount = badgeCount;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (nrMgr.getNotificationChannel(CHANNEL_ID) == null) {
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MAX);
                        channel.enableVibration(true);
                        channel.setImportance(NotificationManager.IMPORTANCE_MAX);
                        channel.setVibrationPattern(!vibrate ? null : vibratePattern);
                        channel.enableLights(true);
                        channel.setLightColor(Color.argb(255, 255, 255, 255));
                        AudioAttributes.Builder attr = new AudioAttributes.Builder();
                        attr.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attr.build());
                        nrMgr.createNotificationChannel(channel);
                    }
                }
            } catch (Exception ex) {
                Logger.error("create NotificationChannel fail");
            }
            final Notification notification = buildNotification(appContext, content, pi, title, content, sound, vibrate, getNotificationIcon(sessionId, shouldShowMsg));
            updateBadge(notification, this.badgeCount);
            nrMgr.notify(NOTIFICATION_FLOAT, showId, notification);
            pendingNotifyIds.add(showId);
            if (vibrate) {
                Vibrator vibrator = (Vibrator) SdkBootstrap.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    vibrator.vibrate(200);
                }
            }
            allCancelled = false;
            mainHandler.removeCallbacks(refreshTask);
        }
    }

    public void addFloatView() {
        Context context = SdkBootstrap.getAppContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //全局变量floatView的创建
        floatView = new LinearLayout(context);
        WindowManager.LayoutParams layParams = createFloatLayoutParams(context);
        windowManager.addView(floatView, layParams);
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setFloatDragListener(context, floatView, layParams);
    }

    public void notifyVoipCall(final String sessionId) {
        serialExecutor.post(new Task() {
            @Override
            public void run() {
                Context appContext = SdkBootstrap.getAppContext();
                String title = UIModel.getTitleName(sessionId);
                String content = ResourceUtils.getFormattedString(R.string.call_accepted);
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.setAction(VOIP_NOTIFICATION);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("inviter", -1L);
                NotificationManager nrMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pi = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nrMgr.getNotificationChannel(CHANNEL_ID) == null) {
                    nrMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
                }
                Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext)).setSmallIcon(R.drawable.app_notice)
                        .setLargeIcon(getNotificationIcon(sessionId, true))
                        .setTicker(title + content)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLights(Color.argb(255, 255, 255, 255), 1000, 3000)
                        .setSound(null)
                        .setVibrate(new long[]{0, 0})// 关闭震动
                        .setDefaults(Notification.DEFAULT_LIGHTS);//使用系统默认的灯光
                Notification notification = builder.build();
                nrMgr.notify(NOTIFICATION_FLOAT, APP_NOTIFY_ID, notification);
                voipNotifying = true;
            }
        });
    }

    public void notifyVoipInvite(String sessionId, long inviter, boolean video) {
        if (inviter == -1) {
            return;
        }
        serialExecutor.post(new Task() {
            @Override
            public void run() {
                Context appContext = SdkBootstrap.getAppContext();
                String title = UIModel.getTitleName(sessionId);
                String content = UIModel.getUserName(inviter) + ":"
                        + ResourceUtils.getFormattedString(video ? R.string.call_model_invite_video : R.string.call_model_invite_voice);
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.setAction(VOIP_NOTIFICATION);
                intent.putExtra("inviter", inviter);
                intent.putExtra("sessionId", sessionId);
                NotificationManager nrMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pi = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nrMgr.getNotificationChannel(CHANNEL_ID) == null) {
                    nrMgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
                }
                Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext)).setSmallIcon(R.drawable.app_notice)
                        .setLargeIcon(getNotificationIcon(sessionId, true))
                        .setTicker(title + content)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLights(Color.argb(255, 255, 255, 255), 1000, 3000)
                        .setSound(null)
                        .setVibrate(new long[]{0, 0})// 关闭震动
                        .setDefaults(Notification.DEFAULT_LIGHTS);//使用系统默认的灯光
                Notification notification = builder.build();
                nrMgr.notify(NOTIFICATION_FLOAT, APP_NOTIFY_ID, notification);
                voipNotifying = true;
            }
        });
    }

    public void cancelVoipNotification() {
        Context appContext = SdkBootstrap.getAppContext();
        NotificationManager nrMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nrMgr.cancel(MessageNotifier.NOTIFICATION_FLOAT, MessageNotifier.APP_NOTIFY_ID);
        voipNotifying = false;
    }

    public void releaseRingPlayer() {
        ringerPlaying = false;
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                if (callRingPlayer == null || ringerPlaying) {
                    return;
                }
                callRingPlayer.end(mediaPlayer -> {
                    mediaPlayer.release();
                    callRingPlayer = null;
                });
            }
        }, 1000);
    }

    public void playRingtone() {
        if (callRingPlayer == null) {
            callRingPlayer = new RingPlayer();
        }
        callRingPlayer.playIfStopped(false);
        ringerPlaying = true;
    }

    public void playRingtoneLoop() {
        if (callRingPlayer == null) {
            callRingPlayer = new RingPlayer();
        }
        callRingPlayer.playIfStopped(true);
        ringerPlaying = true;
    }

    public void playRingingFor(String sessionId) {
        if (tipRingPlayer == null) {
            tipRingPlayer = new RingPlayer();
        }
        tipRingPlayer.playIfStopped(true);
        tipRinging = true;
        ringingSessionId = sessionId;
    }

    public boolean isRingingSession(String sessionId) {
        return tipRinging && ringingSessionId.equals(sessionId);
    }

    public void stopTipRingtone() {
        if (callRingPlayer == null) {
            return;
        }
        ringerPlaying = false;
        callRingPlayer.stop();
    }

    public void stopTipRing() {
        if (tipRingPlayer == null) {
            return;
        }
        tipRinging = false;
        tipRingPlayer.stop();
        tipRingPlayer = null;
    }

    public void updateCallTime() {
        MediaChatInfo info = YDApiClient.INSTANCE.getModelManager().getAgoraModel().getMediaChatInfo();
        int num = info.getConnectTime();
        DecimalFormat format = new DecimalFormat("00");
        TextView textView = floatView.findViewById(R.id.call_time_text_view);
        textView.setText(format.format(num / 60) + ":" + format.format(num % 60));
    }


    public void setHonorBadge(int badgeCount) {
        Uri CONTENT_URI;
        CONTENT_URI = Uri.parse("content://com.hihonor.android.launcher.settings/badge/");
        if (TextUtils.isEmpty(SdkBootstrap.getAppContext().getContentResolver().getType(CONTENT_URI))) {
            CONTENT_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            if (TextUtils.isEmpty(SdkBootstrap.getAppContext().getContentResolver().getType(CONTENT_URI))) {
                CONTENT_URI = null;
            }
        }
        try {
            Bundle localBundle = new Bundle();
            localBundle.putString("package", PackageUtils.getPackageName(SdkBootstrap.getAppContext()));
            localBundle.putString("class", "im.xinda.youdu.ui.activities.DefaultActivity");
            localBundle.putInt("badgenumber", badgeCount);
            if (CONTENT_URI != null) {
                SdkBootstrap.getAppContext().getContentResolver().call(CONTENT_URI, "change_badge", null, localBundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("Notification getLocalizedMessage: " + e.getLocalizedMessage() + "  getMessage: " + e.getMessage());
        }
    }

    public void updateSoundSettings() {
        Context appContext = SdkBootstrap.getAppContext();
        AudioManager audioMgr = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioMgr.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundEnabled = vibrateEnabled = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundEnabled = false;
                vibrateEnabled = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundEnabled = vibrateEnabled = true;
                break;
        }
    }

    public void clearNotifications() {
        //对那三大品牌点处理
        if (!isRestrictedBrand) {
            return;
        }
        String MANUFACTURER = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(MANUFACTURER)) {
            MessageNotifier.getInstance().cancelAllNotifications();
        } else {
            cancelStaleNotifications();
        }
    }

    private int getBadgeCount() {
        int badgeCount = UIModel.countAppNotice() - UIModel.countHtmlNotice();
        if (SessionFragment.Companion.getTotalUnreadSize() != -1) {
            return badgeCount + SessionFragment.Companion.getTotalUnreadSize();
        } else {
            return badgeCount + getMsgSize();
        }
    }

    public void updateBadgeCount() {
        updateBadge(null, getBadgeCount());
    }

    public void showImmediateEvent(ImmediateEventInfo info) {
        switch (info.getType()) {
            case Online:
                Intent intent = new Intent(SdkBootstrap.getAppContext(), MainActivity.class);
                intent.setAction(NOTICE_NOTIFICATION);
                intent.putExtra("sessionId", info.getSessionId());
                boolean noSound = YDApiClient.INSTANCE.getModelManager().getSettingModel().isGlobalSilent();
                NotificationManager manager = (NotificationManager) SdkBootstrap.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                PendingIntent pi = PendingIntent.getActivity(SdkBootstrap.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = buildNotification(SdkBootstrap.getAppContext(), info.getContent(), pi, LanguageUtil.getAppName(), info.getContent(), !noSound, !noSound, ChatViewUtils.INSTANCE.getHelpIcon());
                manager.cancel(NOTIFICATION_FLOAT, IMMEDIATE_EVENT_ID);
                manager.notify(NOTIFICATION_FLOAT, IMMEDIATE_EVENT_ID, notification);
                noticeSessionId = info.getSessionId();
                break;
        }
        TaskManager.getMainExecutor().post(new Task() {
            @Override
            public void run() {
                Activity activity = SdkBootstrap.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                ((BaseActivity)activity).showNoticeBar(info);
            }
        });
    }
}
