package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.ReceiptInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.ui.activities.ChatActivity;
import im.xinda.youdu.ui.activities.ReceiptStatusActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A receipt session through the program's models: a sent message asks Li Na, her read reaches the sender, and its details list her under Read; a group's details open a chat with its unread members. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {
    private Long loginSucc;
    private SessionInfo sessionCreated, groupCreated;
    private MessageInfo sent;
    private Object[] readReceipt;
    private ReceiptInfo receipt;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    private void onGroupCreated(int code, SessionInfo info) { groupCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() && msg.getSender() == 100001L) sent = msg;
    }

    @NotificationHandler(name = "NOTIFICATION_READ_RECEIPT")
    private void onReadReceipt(String sessionId, long msgId, int read) { readReceipt = new Object[]{sessionId, msgId, read}; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    @Test
    public void messageOfAReceiptSessionIsReadByLiNa() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, (long) await(() -> loginSucc));
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();
        models.getSettingModel().setReceiptSession(sessionId, true);
        // The first answer asks the server's version; receipts need 2.6 or later.
        await(() -> models.getSettingModel().isReceiptSession(sessionId) ? true : null);

        models.getMsgModel().sendText(sessionId, "please confirm the budget");
        MessageInfo msg = await(() -> sent);
        assertTrue(msg.isReceipt());
        assertEquals(Boolean.FALSE, msg.getReceiptJson().get("100002"));

        StandInApi.readAs("lina");
        Object[] read = await(() -> readReceipt);
        assertEquals(sessionId, read[0]);
        assertEquals(msg.getMsgId(), read[1]);
        assertEquals(1, read[2]);
        models.getMsgModel().findReceiptInfo(sessionId, msg.getMsgId(), info -> receipt = (ReceiptInfo) info);
        assertEquals(Boolean.TRUE, JSON.parseObject(await(() -> receipt).getReceipt()).get("100002"));

        ReceiptStatusActivity details = Robolectric.buildActivity(ReceiptStatusActivity.class,
                new Intent().putExtra("sessionId", sessionId).putExtra("msgId", msg.getMsgId())).setup().get();
        TextView readCount = details.findViewById(R.id.Id);
        await(() -> readCount.getText().length() > 0 ? true : null);
        assertEquals("1", readCount.getText().toString());
        assertEquals("0", ((TextView) details.findViewById(R.id.Ld)).getText().toString());
        assertEquals(100002L, details.getReadUsers().get(0).getGid());
    }

    @Test
    public void viewUnreadMembersOpensAChatWithThem() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createMutipleSession(new ArrayList<>(Arrays.asList(100001L, 100003L, 100004L)));
        String group = await(() -> groupCreated).getSessionId();
        groupCreated = null;
        models.getSettingModel().setReceiptSession(group, true);
        await(() -> models.getSettingModel().isReceiptSession(group) ? true : null);
        models.getMsgModel().sendText(group, "please confirm the release date");
        MessageInfo msg = await(() -> sent);

        ReceiptStatusActivity details = Robolectric.buildActivity(ReceiptStatusActivity.class,
                new Intent().putExtra("sessionId", group).putExtra("msgId", msg.getMsgId())).setup().get();
        View button = await(() -> details.findViewById(R.id.button));
        button.performClick();
        SessionInfo chat = await(() -> groupCreated);
        assertEquals(Set.of(100001L, 100003L, 100004L), new HashSet<>(chat.getMember()));
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chat.getSessionId(), opened.getStringExtra("sessionId"));
    }
}
