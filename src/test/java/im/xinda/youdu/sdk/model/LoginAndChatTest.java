package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login and chat jobs through the program's models, against the messaging core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndChatTest {
    private Object[] loginSucc, loginFail, sessionCreated, newMessage;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = new Object[]{gid}; }

    @NotificationHandler(name = "kLoginFailNotification")
    private void onLoginFail(int errCode, String errmsg) { loginFail = new Object[]{errCode, errmsg}; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = new Object[]{succ, info, code}; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() && msg.getSender() == 100001L) newMessage = new Object[]{msg};
    }

    /** Runs the main looper until the notification has come, as the program's threads post it. */
    private Object[] await(Callable<Object[]> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    /** Requests to the server run off the main thread, as the program runs them. */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Before
    public void observe() {
        NotificationCenter.scanHandlers(this);
    }

    private void login(String user, String password) {
        login(user, 0, password);
    }

    private void login(String user, int buin, String password) {
        loginSucc = loginFail = null;
        YDLoginModel.getInstance().loginForUser(user, buin, password);
    }

    /**
     * Both jobs in one application: the program keeps the core's wrapper and its session state in
     * static singletons, which outlive the application Robolectric makes for each test, and a
     * second login under a second application did not reliably get its success event.
     */
    @Test
    public void loginThenSentTextIsStoredAndComesBackInTheSession() throws Exception {
        login("zhangwei", "not-the-password");
        Object[] fail = await(() -> loginFail);
        assertEquals(StandInApi.WRONG_USER_OR_PASSWORD, fail[0]);
        assertTrue(loginSucc == null && !YDLoginModel.isAuthed());

        login("zhangwei", 12345, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(StandInApi.WRONG_ENTERPRISE, await(() -> loginFail)[0]);
        assertTrue(loginSucc == null && !YDLoginModel.isAuthed());

        login("zhangwei", StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, await(() -> loginSucc)[0]);
        assertTrue(YDLoginModel.isAuthed());

        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        app.data.MessageDatabase messages = AppSessionManager.getAccountModel().getDataManager().getMessageDao();
        models.getSessionModel().createSingleSession(100002L);
        SessionInfo session = (SessionInfo) await(() -> sessionCreated)[1];
        assertEquals("100001-100002", session.getSessionId());

        models.getMsgModel().sendText(session.getSessionId(), "hello Li Na");
        MessageInfo sent = (MessageInfo) await(() -> newMessage)[0];
        assertTrue(sent.getMsgId() > 0 && sent.getContent().contains("hello Li Na"));
        assertNotNull(messages.getMessage(session.getSessionId(), sent.getMsgId()));

        List<MessageInfo> listed = offMain(() -> messages.fetchMessages(session.getSessionId(), 1, sent.getMsgId()));
        assertEquals(1, listed.size());
        assertEquals(sent.getContent(), listed.get(0).getContent());
        assertEquals(100001L, listed.get(0).getSender());
    }
}
