package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.ui.lib.library.calendarview.MaterialCalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Search in a session: its search field shows at once (a pull for more before any text lists nothing) and a word lists the message that holds it, whose
 * hit closes the open chat screen and opens the chat at it (the closed screen, destroyed after the new
 * one shows, leaves the new one's voice player); by date, the session's calendar shows this month under
 * its year, and its day opens the chat at the day's first message. A chat screen opened over another
 * shows a picture sent after the other one has closed. The search's Pictures and videos shows the
 * session's picture in a square cell, four to a row, whose tap opens its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByDateTest {
    private Object loginSucc, session, sent;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSession(boolean succ, SessionInfo info, int code) { session = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue()) sent = msg;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer came", got.call());
        return got.call();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView reading(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = reading(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sessionSearchFindsTheWordWhoseHitOpensTheChatAndItsCalendarDayOpensTheChatAtTheMessage() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> (SessionInfo) session).getSessionId();
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(sessionId, "Meeting at ten");
        long msgId = await(() -> (MessageInfo) sent).getMsgId();
        ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("sessionId", sessionId)).setup().pause();

        SessionSearchActivity search = Robolectric.buildActivity(SessionSearchActivity.class,
                new Intent().putExtra("sessionId", sessionId)).setup().get();
        TextView field = search.findViewById(R.id.search_src_text);
        assertTrue("the search field shows", field != null && field.isShown());
        ListView hits = search.findViewById(R.id.listView1);
        search.onLoadMore(search.refreshLayout); // a pull for more before any text lists nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, hits.getCount());
        field.setText("ten");
        assertEquals("Meeting at ten", await(() -> hits.getCount() == 1 ? ((MessageIndexInfo) hits.getItemAtPosition(0)).getKey() : null));
        hits.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the open chat closes", open.get().isFinishing());
        Intent hit = shadowOf(search).getNextStartedActivity();
        assertEquals(msgId, hit.getLongExtra("msgId", 0));
        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, hit).setup();
        open.stop().destroy();
        opened.pause().resume();

        SessionCalendarActivity calendar = Robolectric.buildActivity(SessionCalendarActivity.class,
                new Intent().putExtra("sessionId", sessionId)).setup().get();
        MaterialCalendarView month = await(() -> find(calendar.getWindow().getDecorView(), MaterialCalendarView.class));
        LocalDate today = LocalDate.now();
        assertNotNull("month title", reading(month, today.getYear() + "-" + today.getMonthValue()));

        reading(month, String.valueOf(today.getDayOfMonth())).performClick();
        Intent chat = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(msgId, chat.getLongExtra("msgId", 0));
    }

    @Test
    public void aChatOpenedOverAnotherShowsAPictureSentAfterTheOtherCloses() throws Exception {
        String sessionId = loginToLiNasSession();
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendText(sessionId, "Hello");
        await(() -> sent);
        Intent open = new Intent().putExtra("sessionId", sessionId);
        ActivityController<ChatActivity> below = Robolectric.buildActivity(ChatActivity.class, open).setup().pause();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        below.stop().destroy();

        sendPicture(sessionId);
        assertNotNull("the picture shows", await(() -> chat.findViewById(R.id.img_content) instanceof ImageView
                && ((ImageView) chat.findViewById(R.id.img_content)).getDrawable() instanceof BitmapDrawable ? true : null));
    }

    @Test
    public void picturesAndVideosShowTheSessionsPictureInASquareCellWhoseTapOpensIt() throws Exception {
        String sessionId = loginToLiNasSession();
        sendPicture(sessionId);
        await(() -> sent);

        SessionSearchActivity search = Robolectric.buildActivity(SessionSearchActivity.class,
                new Intent().putExtra("sessionId", sessionId)).setup().get();
        ((View) reading(search.getWindow().getDecorView(), "Pictures and videos").getParent()).performClick();
        Intent media = await(() -> shadowOf(search).peekNextStartedActivity());
        ChatPhotoPreviewActivity photos = Robolectric.buildActivity(ChatPhotoPreviewActivity.class, media).setup().get();
        View cell = photos.findViewById(R.id.mainLayout);
        assertEquals(DisplayUtils.getScreenWidth(photos) / 4, cell.getWidth());
        assertEquals(cell.getWidth(), cell.getHeight());
        photos.findViewById(R.id.imageView).performClick();
        assertNotNull("the preview opens", await(() -> photos.getSupportFragmentManager()
                .findFragmentByTag("ChatPhotoPreviewActivity-ChatPhotoFragment")));
    }

    /** Zhang Wei's login (a second after the one before, which the program would drop) and his chat with Li Na. */
    private String loginToLiNasSession() throws Exception {
        NotificationCenter.scanHandlers(this);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.sleep(1000);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        return await(() -> (SessionInfo) session).getSessionId();
    }

    private void sendPicture(String sessionId) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendImage(sessionId, picture.getPath(), false);
    }
}
