package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.fragment.ShareFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A chat record: two of Li Na's messages, ticked in her chat and forwarded to Chen Jie, arrive in
 * his chat as one record; tapped there, it opens on its screen and lists both.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordTest {
    private final List<ChatMsgInfo> arrived = new ArrayList<>();
    private Object loginSucc, session;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSession(boolean succ, SessionInfo info, int code) { session = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getSender() != 100001L || msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()) arrived.add(UIModel.toChatMsgInfo(msg));
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    private ChatMsgInfo arrived(Predicate<ChatMsgInfo> wanted) {
        return arrived.stream().filter(wanted).findFirst().orElse(null);
    }

    private String openSession(long gid) throws Exception {
        session = null;
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(gid);
        return await(() -> (SessionInfo) session).getSessionId();
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static View reading(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void twoForwardedMessagesOpenAsOneRecord() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        String liNa = openSession(100002L);
        StandInApi.sendAs("lina", 100001L, "First");
        StandInApi.sendAs("lina", 100001L, "Second");
        await(() -> arrived(info -> "Second".equals(info.getOnlyText())));
        String chenJie = openSession(100004L);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("sessionId", liNa)).setup().get();
        ArrayList<Long> ticked = new ArrayList<>();
        for (String text : new String[] {"First", "Second"}) {
            ticked.add(((ChatMsgInfo) await(() -> find(chat.getWindow().getDecorView(), v -> v.getTag(R.id.tag_msg_info) != null
                    && text.equals(((ChatMsgInfo) v.getTag(R.id.tag_msg_info)).getOnlyText()))).getTag(R.id.tag_msg_info)).getMsgId());
        }
        chat.repostMulti(ticked);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ShareFragment) share.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).selectSession(chenJie);
        await(() -> ShadowDialog.getLatestDialog() == null ? null : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "Send".contentEquals(((TextView) v).getText()))).performClick();
        await(() -> arrived(info -> chenJie.equals(info.getSessionId()) && info.getMsgType() == 8));

        ChatActivity his = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("sessionId", chenJie)).setup().get();
        await(() -> find(his.getWindow().getDecorView(), v -> v.getId() == R.id.layout_record && v.isShown())).performClick();
        Intent opened = shadowOf(his).getNextStartedActivity();
        assertNotNull("the record opens", opened);
        ChatRecordActivity record = Robolectric.buildActivity(ChatRecordActivity.class, opened).setup().get();
        assertNotNull(reading(record, "Chat history of Li Na(lina) and Zhang Wei(zhangwei)"));
        await(() -> reading(record, "First"));
        assertNotNull(reading(record, "Second"));
    }
}
