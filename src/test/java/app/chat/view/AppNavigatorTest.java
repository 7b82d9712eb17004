package app.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import im.xinda.youdu.YouduApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Navigation starts the program's screens with the extras those screens read. By name, so that the
 * conference case comes before the other YouduApplication case: the SDK keeps the first one's application.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = Application.class)
public class AppNavigatorTest {

    private Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensTheChatAtAMessage() {
        AppNavigator.openChatMessage(RuntimeEnvironment.getApplication(), "s1", 42L);
        Intent intent = nextStarted();
        assertEquals("im.xinda.youdu.ui.activities.ChatActivity", intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("sessionId"));
        assertEquals(42L, intent.getLongExtra("msgId", -1L));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aFilesPictureOpensInTheGalleryThatReadsItsExtras() {
        AppNavigator.openSinglePhotoWithSession(RuntimeEnvironment.getApplication(), "/files/IMG_0001.jpg", "", 1, null, 0);
        Intent intent = nextStarted();
        assertEquals("im.xinda.youdu.ui.activities.GalleryActivity", intent.getComponent().getClassName());
        assertEquals("/files/IMG_0001.jpg", intent.getStringExtra("path"));
        assertTrue(intent.getBooleanExtra("single", false));
    }

    @Test
    public void logoutClearsTheTaskIntoTheLoginScreen() {
        AppNavigator.logout(RuntimeEnvironment.getApplication());
        Intent intent = nextStarted();
        assertEquals("im.xinda.youdu.ui.activities.LoginActivity", intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("logout", false));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void selectorsAnswerTheActivityThatAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Long> selected = new ArrayList<>();
        selected.add(7L);
        AppNavigator.openFavoriteDept(activity, selected, new ArrayList<>(), 20, 3);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals("im.xinda.youdu.ui.activities.FavoriteDepartmentActivity", started.intent.getComponent().getClassName());
        assertEquals(selected, started.intent.getSerializableExtra("selectedGids"));
        assertEquals(20, started.intent.getIntExtra("maxSelect", 0));
    }

    @Test
    public void languagesAreListedInTheOrderTheListMapsToLocales() {
        AppNavigator.showLanguageList(RuntimeEnvironment.getApplication());
        Intent intent = nextStarted();
        assertEquals(2, intent.getIntExtra("type", -1));
        assertEquals("[简体中文, 繁體中文, English]", intent.getSerializableExtra("list").toString());
        assertEquals("the language in use (the host's English) is checked", 2, intent.getIntExtra("position", -1));
    }

    @Test
    @Config(application = YouduApplication.class)
    public void aboutsPrivacyPolicyAndServiceAgreementOpenTheirPagesAddresses() {
        AppNavigator.openPrivacyPolicy(RuntimeEnvironment.getApplication());
        Intent privacy = nextStarted();
        assertEquals("im.xinda.youdu.ui.activities.WebActivity", privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").startsWith("https://site.example/copyright/ios_conceal.html?appname="));
        AppNavigator.openCopyrightWeb(RuntimeEnvironment.getApplication());
        assertTrue(nextStarted().getStringExtra("url").startsWith("https://site.example/copyright/terms.html?appname="));
    }

    /** In one case: the file provider keeps the folders of the first test that it serves. */
    @Test
    public void filesHandedToOtherAppsGoAsContentUrisThatTheyMayUse() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppNavigator.takePhoto(activity, "IMG_1.jpg", 1);
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        Files.writeString(new File(activity.getFilesDir(), "DCIM/Camera/IMG_1.jpg").toPath(), "photo");
        try (Cursor cursor = activity.getContentResolver().query(output, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("the camera's output is the album file", "IMG_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(5L, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "Notes.txt");
        Files.writeString(file.toPath(), "Meeting notes");
        AppNavigator.openWithOtherApp(app, file.getPath());
        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        AppNavigator.shareImages(app, paths);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("content", share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0).getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    @Config(application = YouduApplication.class)
    public void aConferenceInvitationBeforeAnyNavigationOpensTheConference() {
        ReflectionHelpers.setStaticField(AppNavigator.class, "appContext", null);
        AppNavigator.gotoConferenceOnStart("s1", 7L);
        Intent intent = nextStarted();
        assertEquals("im.xinda.youdu.ui.activities.VideoConferenceActivity", intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("sessionId"));
        assertTrue(intent.getBooleanExtra("called", false));
    }
}
