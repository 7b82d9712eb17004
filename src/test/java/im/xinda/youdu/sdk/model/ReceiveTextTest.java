package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.ui.activities.MainActivity;
import im.xinda.youdu.ui.activities.SystemAndBroadcastActivity;
import im.xinda.youdu.ui.fragment.SessionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Receiving a text from another account, its unread count and its read mark, through the program's models;
 * then the main screen's session list, which follows the notices that the program posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTextTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo received;
    private SessionInfo groupCreated;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    private void onGroupCreated(int code, SessionInfo info) { groupCreated = info; }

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

    /** The first of the list's rows that passes the test, or null. */
    private static UISessionInfo row(SessionFragment list, java.util.function.Predicate<UISessionInfo> test) {
        return list.getSessionList().stream().filter(test).findFirst().orElse(null);
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void textFromLiNaArrivesUnreadIsMarkedReadOnTheServerAndTheSessionListFollows() throws Exception {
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
        // An online document's item reads its label and the document's name.
        im.xinda.youdu.sdk.item.ChatMsgInfo doc = new im.xinda.youdu.sdk.item.ChatMsgInfo();
        UIModel.setChatMsgInfoContent(doc, com.alibaba.fastjson.JSON.parseObject("{\"msgType\":30,\"text\":[{\"docUrlName\":\"Plan.docx\"}]}"));
        assertTrue(doc.getUiTextInfo().getContent().endsWith("Plan.docx"));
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

        // The text that the chat keeps unsent shows on its row as a draft when the list loads; emptied, it goes.
        models.getSessionModel().addDraft(sessionId, "See you at 3", null, null);
        await(() -> offMain(() -> models.getSessionModel().findDraftString(sessionId)).isEmpty() ? null : true);
        SessionFragment list = (SessionFragment) Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SessionFragment).findFirst().get();
        await(() -> row(list, s -> s.getSessionId().equals(sessionId) && "[Draft] See you at 3".equals(String.valueOf(s.getText()))));
        models.getSessionModel().addDraft(sessionId, "", null, null);
        await(() -> row(list, s -> s.getSessionId().equals(sessionId) && "hi Zhang Wei".equals(String.valueOf(s.getText()))));
        // The system session, opened, is read (its count goes).
        String system = await(() -> row(list, s -> SessionInfo.isSystem(s.getSessionId()) && s.getUnreadSize() > 0)).getSessionId();
        Robolectric.buildActivity(SystemAndBroadcastActivity.class, new Intent().putExtra("sessionId", system)).setup();
        await(() -> row(list, s -> s.getSessionId().equals(system) && s.getUnreadSize() == 0));
        // A text that comes while the app is in the background is listed.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        StandInApi.sendAs("wangfang", 100001L, "Lunch?");
        await(() -> row(list, s -> "Lunch?".equals(String.valueOf(s.getText())) && s.getUnreadSize() == 1));
        // Li Na's chat, pinned, moves to the top above Wang Fang's newer one.
        models.getCollectionModel().updateStickySession(sessionId, true, SessionFragment.stickyTag());
        await(() -> list.getSessionList().get(0).getSessionId().equals(sessionId) ? true : null);
        // A group created is listed; left, it goes.
        models.getSessionModel().createMutipleSession(new ArrayList<>(Arrays.asList(100001L, 100002L, 100003L)));
        String group = await(() -> groupCreated).getSessionId();
        await(() -> row(list, s -> s.getSessionId().equals(group)));
        // A member added shows in its title at once, a new name too.
        models.getSessionModel().pushUpdateMemberForAdd(group, new ArrayList<>(Arrays.asList(100004L)), null);
        await(() -> row(list, s -> s.getSessionId().equals(group) && s.getTitle().contains("Chen Jie")));
        models.getSessionModel().pushUpdateTitle(group, "Launch team", null);
        await(() -> row(list, s -> s.getSessionId().equals(group) && "Launch team".equals(s.getTitle())));
        models.getSessionModel().exit(group, null);
        await(() -> row(list, s -> s.getSessionId().equals(group)) == null ? true : null);
    }
}
