package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.loader.ImageLoader;

import im.xinda.youdu.R;
import im.xinda.youdu.ui.activities.ProfileActivity;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The own profile's field and avatar changes through the program's models, against the core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangeTest {
    private Long loggedIn;
    private Integer result;
    private final java.util.List<UserInfo> details = new java.util.ArrayList<>();

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loggedIn = gid; }

    private Boolean uploaded;

    @NotificationHandler(name = YDAvatarModel.NOTIFICATION_UPLOADAVATAR_RESULT)
    private void onUploaded(Boolean ok) { uploaded = ok; }

    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    private void onUserDetail(UserInfo info, com.alibaba.fastjson.JSONArray customFields) {
        details.add(info);
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer came", got.call());
        return got.call();
    }

    private int update(String field, String value) throws Exception {
        result = null;
        YDApiClient.INSTANCE.getModelManager().getOrgModel().updateUserInfo(
                new JSONObject().fluentPut("gid", 100001L).fluentPut(field, value), (Integer code) -> result = code);
        return await(() -> result);
    }

    @Test
    public void changedNameAndMobileComeBackInTheDetailAnEmptyNameIsRefusedAndANewAvatarShows() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loggedIn);

        assertEquals(0, update("name", "Zhang Wei (Mobile)"));
        assertEquals(0, update("mobile", "13911112222"));
        // A short code with letters is answered too.
        assertEquals(0, update("shortCode", "A-12"));
        assertEquals("Zhang Wei (Mobile)", YDLoginModel.getInstance().getAccountInfo().getChsName());
        // An empty name is refused by the server, and the name stays.
        assertEquals(1046, update("name", " "));
        assertEquals("Zhang Wei (Mobile)", YDLoginModel.getInstance().getAccountInfo().getChsName());

        // The detail comes first as stored here, then as the server answers it: both carry the changes.
        details.clear();
        YDApiClient.INSTANCE.getModelManager().getOrgModel().getUserDetail(100001L);
        UserInfo fetched = await(() -> details.size() >= 2 ? details.get(1) : null);
        assertEquals("Zhang Wei (Mobile)", fetched.getChsName());
        assertEquals("13911112222", fetched.getMobile());

        // A new own avatar: the head that the screens show is dropped, so they load the new one.
        ImageLoader.getInstance().addHead("100001", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        YDApiClient.INSTANCE.getModelManager().getAvatarModel().uploadAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "");
        assertTrue(await(() -> uploaded));
        assertNull(ImageLoader.getInstance().getHead("100001"));

        // View avatar's OK on the profile downloads it again, in place of a broken local copy.
        File head = new File(YDApiClient.INSTANCE.getModelManager().getAvatarModel().getHeadPath("100001", false, false));
        long served = head.length();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The head at the top opens the large preview, and back closes it.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.list_head_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.getFragment().isAdded() && profile.getFragment().isAnimating());
        // It asks for the large avatar, which comes as the file of the avatar's file id, and its spinner goes.
        android.view.View spinner = profile.getFragment().getView().findViewById(R.id.head_preview_progress);
        String fileId = YDApiClient.INSTANCE.getModelManager().getAvatarModel().requestFileId("100001").getFileId();
        String large = await(() -> spinner.getVisibility() == android.view.View.GONE
                ? YDApiClient.INSTANCE.getModelManager().getAttachmentModel().requestFile(fileId).getFilePath() : null);
        assertEquals(YDApiClient.INSTANCE.getModelManager().getAvatarModel().getHeadPath("100001", false, true), large);
        assertTrue(new File(large).isFile());
        assertTrue(profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertFalse(profile.getFragment().isAnimating() || profile.isFinishing());
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        profile.showAvatarHint(100001L, true);
        // The dialog shows the account's head under its key, and its message.
        assertEquals("100001", ((HeadPortraitView) ShadowDialog.getLatestDialog().findViewById(R.id.reset_head_icon)).getUri());
        assertEquals(profile.getString(R.string.reset_avatar),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reset_head_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_head_confirm).performClick();
        await(() -> head.length() == served ? true : null);
        // The large avatar, which the preview had, comes again too.
        assertTrue(new File(large).isFile());
    }

    @Test
    public void anAvatarUploadedAfterThePreviewOpenedShowsInItWhenOpenedAgain() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loggedIn);
        org.robolectric.android.controller.ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.list_head_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View spinner = profile.getFragment().getView().findViewById(R.id.head_preview_progress);
        await(() -> spinner.getVisibility() == View.GONE ? true : null);
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        YDApiClient.INSTANCE.getModelManager().getAvatarModel().uploadAvatar(picture, "");
        assertTrue(await(() -> uploaded));
        profile.findViewById(R.id.list_head_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = profile.getFragment().getView().findViewById(R.id.head_preview_image);
        int shown = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
        assertTrue(Integer.toHexString(shown), Color.red(shown) > 200 && Color.blue(shown) < 50);
        assertEquals(View.GONE, spinner.getVisibility());
        screen.pause().stop().destroy();
    }
}
