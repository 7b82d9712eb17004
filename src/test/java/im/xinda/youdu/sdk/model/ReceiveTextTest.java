package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Receiving a text from another account, its unread count and its read mark, through the program's models. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTextTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo received;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getSender() == 100002L) received = msg;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void textFromLiNaArrivesUnreadAndIsMarkedReadOnTheServer() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, (long) await(() -> loginSucc));
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();

        StandInApi.sendAs("lina", 100001L, "hi Zhang Wei");
        MessageInfo msg = await(() -> received);
        assertEquals(sessionId, msg.getSessionId());
        assertEquals("hi Zhang Wei", UIModel.toChatMsgInfo(msg).getUiTextInfo().getContent());
        app.data.AccountDataManager data = AppSessionManager.getAccountModel().getDataManager();
        SessionInfo unread = await(() -> {
            SessionInfo s = offMain(() -> data.getSessionDao().getSession(sessionId, false));
            return s != null && s.getMaxMsgId() == msg.getMsgId() ? s : null;
        });
        assertEquals(1, unread.getMaxMsgId() - unread.getLastReadMsgId());
        assertFalse(unread.isRead());
        // The session list's row shows it (no show id stored: up to the session's max msg id).
        assertEquals("hi Zhang Wei", UIModel.toChatMsgInfo(offMain(() -> models.getSessionModel().findMessageInfo(sessionId))).getUiTextInfo().getContent());

        models.getSessionModel().pushHasRead(sessionId);
        SessionInfo onServer = await(() -> {
            List<?> list = offMain(() -> data.getSessionDao().requestSessions(List.of(sessionId)));
            SessionInfo s = (SessionInfo) list.get(0);
            return s.getLastReadMsgId() == msg.getMsgId() ? s : null;
        });
        assertTrue(onServer.isRead());
    }
}
