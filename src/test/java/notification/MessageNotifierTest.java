package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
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

import java.util.List;
import java.util.concurrent.Callable;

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
}
