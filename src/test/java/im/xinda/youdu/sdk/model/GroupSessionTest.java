package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.chat.view.AppNavigator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import im.xinda.youdu.R;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UISimpleSessionInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.loader.HeadLoaderHelper;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.activities.AnnouncementModifyActivity;
import im.xinda.youdu.ui.activities.RadioListActivity;
import im.xinda.youdu.ui.activities.ServerQrcodeActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The group session job through the program's session model, against the core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupSessionTest {
    private Object[] loginSucc, created;
    private Pair<?, ?> result;
    private Integer freqResult;
    private Boolean uploaded;
    private String avatarDownloaded;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = new Object[]{gid}; }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    private void onCreated(int code, SessionInfo info) { created = new Object[]{code, info}; }

    @NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
    private void onFreqAdded(String sessionId, int code) { freqResult = code; }

    @NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
    private void onFreqRemoved(String sessionId, int code) { freqResult = code; }

    @NotificationHandler(name = YDAvatarModel.NOTIFICATION_UPLOADAVATAR_RESULT)
    private void onUploaded(Boolean ok) { uploaded = ok; }

    @NotificationHandler(name = YDAvatarModel.NEW_SESSION_AVATAR_DOWNLAODED)
    private void onSessionAvatar(String sessionId) { avatarDownloaded = sessionId; }

    /** The titles of the sessions that a fetch gives at its second callback: the server's list after the cached one. */
    private List<String> titles(Consumer<TaskCallback<List<UISimpleSessionInfo>>> fetch) throws Exception {
        List<List<UISimpleSessionInfo>> got = new ArrayList<>();
        fetch.accept(got::add);
        await(() -> got.size() == 2 ? got : null);
        List<String> titles = new ArrayList<>();
        for (UISimpleSessionInfo info : got.get(1)) titles.add(info.getTitle());
        return titles;
    }

    private <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer came", got.call());
        return got.call();
    }

    private Pair<?, ?> awaitResult() throws Exception {
        Pair<?, ?> got = await(() -> result);
        result = null;
        return got;
    }

    @Test
    public void createRenameAddRemoveThenLeave() throws Exception {
        NotificationCenter.scanHandlers(this);
        // Chen Jie's login makes the deployment's groups; Zhang Wei, who logs in after him, pulls them with their texts.
        YDLoginModel.getInstance().loginForUser("chenjie", 0, StandInApi.accounts().getProperty("chenjie.password"));
        await(() -> loginSucc);
        YDLoginModel.getInstance().logout();
        loginSucc = null;
        Thread.sleep(1000); // the program drops a login success within a second of the one before
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, await(() -> loginSucc)[0]);
        YDSessionModel sessions = YDApiClient.INSTANCE.getModelManager().getSessionModel();
        ExecutorService offMain = Executors.newSingleThreadExecutor();
        String welcome = await(() -> offMain.submit(() -> {
            for (Object s : AppSessionManager.getAccountModel().getDataManager().getSessionDao().listSessions()) {
                SessionInfo info = (SessionInfo) s;
                MessageInfo newest = "All staff".equals(info.getTitle()) ? sessions.findMessageInfo(info.getSessionId()) : null;
                if (newest != null) return UIModel.toChatMsgInfo(newest).getUiTextInfo().getContent();
            }
            return null;
        }).get());
        assertEquals("Welcome to the company group.", welcome);

        sessions.createMutipleSession(new ArrayList<>(Arrays.asList(100001L, 100002L, 100003L)));
        Object[] made = await(() -> created);
        assertEquals(0, made[0]);
        String sessionId = ((SessionInfo) made[1]).getSessionId();

        sessions.pushUpdateTitle(sessionId, "Launch team", r -> result = r);
        assertEquals(true, awaitResult().first);
        assertEquals("Launch team", sessions.findSessionInfo(sessionId).getTitle());

        // An announcement begun and left with back: the dialog's Discard closes its screen.
        AppNavigator.gotoEditAnnouncement(RuntimeEnvironment.getApplication(), sessionId, "", "");
        AnnouncementModifyActivity edit = Robolectric.buildActivity(AnnouncementModifyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_announcement_title)).setText("Release");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TextView discard = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button);
        assertEquals("Discard", discard.getText().toString());
        discard.performClick();
        assertTrue(edit.isFinishing());

        // The details' Group QR code row opens a screen with the group's title and a code that reads its id.
        AppNavigator.gotoSessionQrCode(RuntimeEnvironment.getApplication(), sessionId);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServerQrcodeActivity.class.getName(), opened.getComponent().getClassName());
        ServerQrcodeActivity code = Robolectric.buildActivity(ServerQrcodeActivity.class, opened).setup().get();
        assertEquals("Launch team", code.getSupportActionBar().getTitle().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(sessionId, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        sessions.pushUpdateMemberForAdd(sessionId, new ArrayList<>(Arrays.asList(100004L)), r -> result = r);
        assertEquals(true, awaitResult().first);
        sessions.pushUpdateMemberForRemove(sessionId, new ArrayList<>(Arrays.asList(100003L)), r -> result = r);
        assertEquals(true, awaitResult().first);
        assertEquals(Arrays.asList(100001L, 100002L, 100004L), sessions.findSessionInfo(sessionId).getMember());

        // Its space's upload right (a new group's members have none), set to All members on that screen, is saved.
        assertFalse(sessions.findSessionInfo(sessionId).canUpload());
        AppNavigator.showSpaceList(RuntimeEnvironment.getApplication(), sessionId, false);
        RadioListActivity space = Robolectric.buildActivity(RadioListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((ListView) space.findViewById(R.id.radio_list)).getChildAt(0).findViewById(R.id.single_choice_layout).performClick();
        assertTrue(await(() -> sessions.findSessionInfo(sessionId).canUpload() ? true : null));

        // A picture set as the group's avatar, then another: the head that the loader draws follows each;
        // dropped here, the last comes again from the server.
        YDAvatarModel avatars = YDApiClient.INSTANCE.getModelManager().getAvatarModel();
        String head = new HeadLoaderHelper().getPath(sessionId, 1).first;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as a phone's, where the loader keeps its thumbnails
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            uploaded = null;
            avatars.uploadAvatar(picture, sessionId);
            assertTrue(await(() -> uploaded));
            int shown = ImagePresenter.getHeadBitmap(head, true).getPixel(0, 0);
            assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.blue(shown) - Color.blue(colour)) < 30);
        }
        byte[] sent = Files.readAllBytes(Paths.get(head));
        Thread remove = new Thread(() -> avatars.removeHead(sessionId)); // off the main thread, as the program's AvatarDownloadTask
        remove.start();
        remove.join();
        avatarDownloaded = null;
        avatars.checkHeadAndDownload(sessionId, false, true);
        assertEquals(sessionId, await(() -> avatarDownloaded));
        assertArrayEquals(sent, Files.readAllBytes(Paths.get(head)));

        // Added to the frequent chats, Favorites lists it; removed, not. Contacts > Groups lists the account's groups.
        YDCollectionModel collection = YDApiClient.INSTANCE.getModelManager().getCollectionModel();
        collection.addSession(sessionId);
        assertEquals(0, (int) await(() -> freqResult));
        assertEquals(Arrays.asList("Launch team"), titles(collection::fetchFavSession));
        freqResult = null;
        collection.removeSession(sessionId);
        assertEquals(0, (int) await(() -> freqResult));
        assertEquals(Arrays.asList(), titles(collection::fetchFavSession));
        assertEquals(Arrays.asList("All staff", "Mobile release"), titles(cb -> collection.fetchEntSession(true, cb)));

        sessions.exit(sessionId, r -> result = r);
        assertEquals(0, awaitResult().first);
        SessionInfo left = sessions.findSessionInfo(sessionId);
        assertTrue(left == null || left.isDeleted());
        // Its avatar can no longer be set by one who left it.
        uploaded = null;
        avatars.uploadAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), sessionId);
        assertFalse(await(() -> uploaded));
    }
}
