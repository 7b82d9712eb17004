package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.searchresult.SearchCollectionMsgItem;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDCollectionModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.model.YDSearchModel;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourite messages: two added from the chat (each tells so, a repeat that it is kept), the list fetched, a word of one found in them, one opened in its detail screen, one removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteMessagesTest {
    private Object loginSucc, session, sent, added, listed, removed, found;
    private int lists;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSession(boolean succ, SessionInfo info, int code) { session = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()) sent = msg;
    }

    @NotificationHandler(name = "ADD_FAV_MSG_RESULT")
    private void onAdded(int result, int errorCode) { added = result; }

    @NotificationHandler(name = "FETCH_FAV_MSGS")
    private void onListed(List<ChatMsgInfo> infos) {
        listed = infos;
        lists++;
    }

    @NotificationHandler(name = "REMOVE_FAV_MSG_RESULT")
    private void onRemoved(String sessionId, long msgId, boolean result) { removed = result; }

    @NotificationHandler(name = "kSearchAllCompleted")
    private void onSearched(String key, String type, List<?> items, int offset, int count) {
        if (YDSearchModel.kResultTypeCollection.equals(type)) found = items;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer came", got.call());
        return got.call();
    }

    private long send(String sessionId, String text) throws Exception {
        sent = null;
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(sessionId, text);
        return await(() -> sent != null && ((MessageInfo) sent).getContent().contains(text) ? (MessageInfo) sent : null).getMsgId();
    }

    private Object add(String sessionId, long msgId) throws Exception {
        added = null;
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().addCollectForMsg(sessionId, msgId);
        return await(() -> added);
    }

    /** The list as the server holds it: fetching posts the cached list first, then the server's. */
    @SuppressWarnings("unchecked")
    private List<ChatMsgInfo> fetch() throws Exception {
        int before = lists;
        YDApiClient.INSTANCE.getModelManager().getCollectionModel().fetchFavMsgs();
        await(() -> lists >= before + 2 ? listed : null);
        return (List<ChatMsgInfo>) listed;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void twoAddedOneOpenedOneRemoved() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> (SessionInfo) session).getSessionId();
        long first = send(sessionId, "Budget review on Friday");
        long second = send(sessionId, "Slides are in the shared folder");

        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("sessionId", sessionId)).setup().get();
        assertEquals(1, add(sessionId, first));
        assertEquals("收藏成功", ((TextView) chat.findViewById(R.id.hint_text)).getText().toString());
        assertEquals(1, add(sessionId, second));
        assertEquals("a message already kept is not added twice", 4, add(sessionId, first));
        assertEquals("您已收藏", ((TextView) chat.findViewById(R.id.hint_text)).getText().toString());
        List<ChatMsgInfo> favourites = fetch();
        assertEquals(2, favourites.size());
        // The search's favourites highlight the word (SearchAdapter shows getKey() in the text).
        YDApiClient.INSTANCE.getModelManager().getSearchModel().searchAllByKey("Friday", 0, 4);
        List<?> hits = (List<?>) await(() -> found);
        assertEquals(1, hits.size());
        assertEquals("Friday", ((SearchCollectionMsgItem) hits.get(0)).getMatchResultInfo().getKey());

        Application app = RuntimeEnvironment.getApplication();
        Activity list = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        ChatMsgInfo opened = favourites.get(favourites.get(0).getMsgId() == first ? 0 : 1);
        AppNavigator.openCollectDetail(list, opened, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(CollectDetailActivity.class, next).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals(true, shows(detail.getWindow().getDecorView(), "Budget review on Friday"));

        YDCollectionModel collections = YDApiClient.INSTANCE.getModelManager().getCollectionModel();
        collections.removeFavMsg(sessionId, second);
        assertEquals(true, await(() -> removed));
        favourites = fetch();
        assertEquals(1, favourites.size());
        assertEquals(first, favourites.get(0).getMsgId());
    }
}
