package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.host.CameraStandIn;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ChatMsgInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.utils.ChatActionHandler;
import im.xinda.youdu.ui.widget.MoreView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Li Na's chat on its screen: one of three messages deleted (the others stay on reopening and in
 * the chat's search), a tap
 * on a picture after a long-press menu has closed, a voice message a hold (the hold that asks for
 * the microphone records nothing) that plays when tapped on a device without Bluetooth, and a
 * video from the panel's capture entry, previewed before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final List<ChatMsgInfo> arrived = new ArrayList<>();
    private Object loginSucc, session, deleted;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSession(boolean succ, SessionInfo info, int code) { session = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        boolean stored = msg.getSender() != 100001L || msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue();
        if (stored && arrived.stream().noneMatch(info -> info.getMsgId() == msg.getMsgId())) arrived.add(UIModel.toChatMsgInfo(msg));
    }

    @NotificationHandler(name = "DELETE_SINGLE_MESSAGE")
    private void onDeleted(String sessionId, long msgId) { deleted = msgId; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    /** The message that has arrived of that type, from that sender. */
    private ChatMsgInfo arrived(int type, long sender) {
        for (ChatMsgInfo info : arrived) if (info.getMsgType() == type && info.getSender() == sender) return info;
        return null;
    }

    private static View find(View view, java.util.function.Predicate<View> wanted) {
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

    /** The view of the message that reads the text, which takes its long-press. */
    private static View message(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), v -> v.getTag(R.id.tag_msg_info) != null && v.isLongClickable()
                && text.equals(((ChatMsgInfo) v.getTag(R.id.tag_msg_info)).getOnlyText()));
    }

    private static List<MessageIndexInfo> search(String sessionId, String word) throws Exception {
        CompletableFuture<List<MessageIndexInfo>> found = new CompletableFuture<>();
        YDApiClient.INSTANCE.getModelManager().getSearchModel().searchMessage(sessionId, word, 0, 10, found::complete);
        return await(() -> found.getNow(null));
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** Lets the time pass on the device's clock and the wall clock, as a held finger does. */
    private static void hold(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }

    @Test
    public void deleteTapAfterMenuVoiceAndVideoInLiNasChat() throws Exception {
        NotificationCenter.scanHandlers(this);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loginSucc);
        YDApiClient.INSTANCE.getModelManager().getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> (SessionInfo) session).getSessionId();
        for (String text : new String[] {"First", "Second", "Third"}) StandInApi.sendAs("lina", 100001L, text);
        await(() -> arrived.stream().anyMatch(info -> "Third".equals(info.getOnlyText())) ? true : null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("sessionId", sessionId);

        // Delete: only the deleted message goes, also when the chat is opened again.
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatMsgInfo second = (ChatMsgInfo) await(() -> message(first.get(), "Second")).getTag(R.id.tag_msg_info);
        YDApiClient.INSTANCE.getModelManager().getMsgModel().deleteMessageInfo(sessionId, second.getMsgId());
        await(() -> deleted);
        first.pause().stop().destroy();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        await(() -> reading(chat, "Third"));
        assertNotNull(reading(chat, "First"));
        assertNull(reading(chat, "Second"));
        // The chat's history search finds the kept messages only.
        await(() -> search(sessionId, "Second").isEmpty() && search(sessionId, "Third").size() == 1 ? true : null);

        // A long-press opens the message menu; once it has closed, a tap on a picture opens it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        YDApiClient.INSTANCE.getModelManager().getMsgModel().sendImage(sessionId, picture.getPath(), false);
        await(() -> arrived(1, 100001L));
        View image = await(() -> find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.img_content && v.isShown()));
        assertTrue(message(chat, "First").performLongClick());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        image.performClick();
        assertNotNull("the picture opens", await(() -> find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.chatPhotoImageButton && v.isShown())));

        // Voice: the hold that asks for the microphone records nothing; the next hold records one message.
        chat.findViewById(R.id.chat_voice).performClick();
        View voice = chat.findViewById(R.id.chat_voice_textview);
        touch(voice, MotionEvent.ACTION_DOWN);
        touch(voice, MotionEvent.ACTION_UP);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.onRequestPermissionsResult(6, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no finger is down", chat.voiceRecordDialog.isShowing());
        touch(voice, MotionEvent.ACTION_DOWN);
        assertTrue(chat.voiceRecordDialog.isShowing());
        hold(1500);
        touch(voice, MotionEvent.ACTION_UP);
        hold(300);
        await(() -> arrived(3, 100001L));
        AudioManager audio = chat.getSystemService(AudioManager.class);
        Object focus = shadowOf(audio).getLastAudioFocusRequest();
        await(() -> find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.layout_voice && v.isShown())).performClick();
        // Playing asks for the audio focus; the short voice may have ended by the looper's next turn.
        await(() -> shadowOf(audio).getLastAudioFocusRequest() != focus ? true : null);

        // Video: the panel's second entry is the capture entry, whose video goes through the capture screen.
        View capturing = find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.more_label && chat.getString(R.string.capture).contentEquals(((TextView) v).getText()));
        assertNotNull("the capture entry", capturing);
        while (!(capturing instanceof MoreView)) capturing = (View) capturing.getParent();
        assertEquals(1, ((ViewGroup) capturing.getParent()).indexOfChild(capturing));
        new ChatActionHandler(chat).onMenuAction(7, false);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        CameraStandIn.install();
        VideoCaptureActivity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
        CameraStandIn.createSurfaces(recorder.getWindow().getDecorView());
        recorder.findViewById(R.id.btn_record).performClick();
        hold(3100);
        recorder.findViewById(R.id.btn_record).performClick();
        // The clip's preview: a drag on its bar before the player is ready leaves the viewer open.
        recorder.findViewById(R.id.image_retake).performClick();
        VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
        hold(400);
        View bar = await(() -> find(viewer.getWindow().getDecorView(), v -> v.getId() == R.id.video_progress && v.isShown()));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertFalse(viewer.isFinishing());
        recorder.findViewById(R.id.text_confirm).performClick();
        shadowOf(chat).receiveResult(capture, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        ChatMsgInfo video = await(() -> arrived(9, 100001L));
        assertEquals(3, video.getUiVideoInfo().getLen());
    }
}
