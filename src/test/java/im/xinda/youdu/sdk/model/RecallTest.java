package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recalling a message through the program's models: only the sender's own, on the server too. */
@RunWith(RobolectricTestRunner.class)
public class RecallTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo sent, received;
    private Object[] revocation;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() != MessageInfo.MsgState.MSG_SUCC.getValue()) return;
        if (msg.getSender() == 100001L) sent = msg;
        else received = msg;
    }

    @NotificationHandler(name = "NONOTIFICATION_REVOCATION_MESSAGE")
    private void onRevocation(Integer status, MessageInfo info) { revocation = new Object[]{status, info}; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    @Test
    public void ownMessageIsRecalledAndAnotherMembersIsRefused() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, (long) await(() -> loginSucc));
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();
        StandInApi.sendAs("lina", 100001L, "not yours to recall");
        MessageInfo hers = await(() -> received);
        models.getMsgModel().sendText(sessionId, "sent by mistake");
        MessageInfo mine = await(() -> sent);

        models.getMsgModel().revocation(sessionId, hers.getMsgId(), false);
        Object[] refused = await(() -> revocation);
        assertTrue((Integer) refused[0] != 0);
        assertNull(refused[1]);

        revocation = null;
        models.getMsgModel().revocation(sessionId, mine.getMsgId(), false);
        Object[] recalled = await(() -> revocation);
        assertEquals(0, recalled[0]);
        assertTrue(((MessageInfo) recalled[1]).getContent().contains("\"msgType\":20"));
        MessageInfo onServer = Executors.newSingleThreadExecutor().submit(() -> AppSessionManager.getAccountModel()
                .getDataManager().getMessageDao().fetchMessage(sessionId, mine.getMsgId())).get();
        assertTrue(onServer.getContent().contains("\"msgType\":20"));
    }
}
