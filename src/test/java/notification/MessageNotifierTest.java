package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.YDSettingModel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A text from another account while the app is in the background: a notification with its sender and text that opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotifierTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    @Test
    public void textFromLiNaInTheBackgroundIsNotifiedAndOpensHerChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();
        // Li Na is known to the org model, as once the session list has shown her.
        await(() -> YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(100002L).isFake() ? null : true);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));

        StandInApi.sendAs("lina", 100001L, "Are you in the office today?");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = await(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> sessionId.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sessionId"))).findFirst().orElse(null));
        assertEquals("Li Na(lina)", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Are you in the office today?", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("im.xinda.youdu.ui.activities.MainActivity", open.getComponent().getClassName());
    }

    /** Message content off, in Simplified Chinese: the notification counts the chats, then the messages, a text from Wang Fang and then two from Chen Jie. */
    @Test
    public void contentOffInChineseCountsChatsThenMessages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDSettingModel settings = YDApiClient.INSTANCE.getModelManager().getSettingModel();
        settings.setLocale(Locale.SIMPLIFIED_CHINESE, null);
        settings.isNotificationShowMessageContent(); // read before the change, as the alert settings screen does
        settings.setNotificationShowMessageMode(false);
        await(() -> settings.isNotificationShowMessageContent() ? null : true);
        // The deployment's unread chats come with the login, while the app is in front.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Pattern counts = Pattern.compile("(\\d+)个会话中有(\\d+)条新消息");
        Callable<Stream<Matcher>> shown = () -> shadowOf(manager).getAllNotifications().stream()
                .map(n -> counts.matcher(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).filter(Matcher::matches);

        StandInApi.sendAs("wangfang", 100001L, "Lunch?");
        Matcher first = await(() -> shown.call().findFirst().orElse(null));
        int chats = Integer.parseInt(first.group(1)), messages = Integer.parseInt(first.group(2));
        // An unread chat of the login's that a slow machine counts only now adds one chat and one message, as Chen Jie's first text does.
        StandInApi.sendAs("chenjie", 100001L, "The report is ready.");
        await(() -> shown.call().filter(m -> Integer.parseInt(m.group(1)) > chats
                && Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(1)) == messages - chats).findFirst().orElse(null));
        StandInApi.sendAs("chenjie", 100001L, "Could you check it?");
        await(() -> shown.call().filter(m -> Integer.parseInt(m.group(2)) - Integer.parseInt(m.group(1)) == messages - chats + 1).findFirst().orElse(null));
    }

    /** Sound and vibration switched off in the app after a text has rung: the next text comes on a channel without either, the first one's channel stays as it was. */
    @Test
    public void soundAndVibrationOffNotifyOnASilentChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        await(() -> sessionCreated);
        await(() -> YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(100002L).isFake() ? null : true);
        YDSettingModel settings = YDApiClient.INSTANCE.getModelManager().getSettingModel();
        settings.isNotificationShowMessageContent();
        settings.setNotificationShowMessageMode(true); // as it starts, whatever a case before has left
        await(() -> settings.isNotificationShowMessageContent() ? true : null);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        settings.setSoundMode(true);
        settings.setVibrationMode(true);
        Thread.sleep(1100); // past the second after a case before rang, in which a text is kept quiet
        StandInApi.sendAs("lina", 100001L, "Is the release on Friday?");
        Notification ringing = await(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("Is the release on Friday?")).findFirst().orElse(null));
        String ringingChannel = ringing.getChannelId();
        settings.setSoundMode(false);
        settings.setVibrationMode(false);
        Thread.sleep(1100); // past the second after the first text, in which a second one is kept quiet anyway
        StandInApi.sendAs("lina", 100001L, "Room 301 at three.");
        Notification quiet = await(() -> shadowOf(manager).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith("Room 301 at three.")).findFirst().orElse(null));
        NotificationChannel channel = manager.getNotificationChannel(quiet.getChannelId());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        assertNotNull(manager.getNotificationChannel(ringingChannel).getSound());
        assertTrue(manager.getNotificationChannel(ringingChannel).shouldVibrate());
    }
}
