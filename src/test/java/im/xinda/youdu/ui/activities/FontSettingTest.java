package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.presenter.ImagePresenter;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The settings jobs: the chat font size chosen on its screen is stored and read back where it is
 * used, and on the chat settings that opened it; the language chosen in Settings > Language gives
 * the program's texts in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSettingTest {
    private boolean loggedIn;

    /** The program has taken the login in (its account's models and stores), not only the core. */
    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loggedIn = true; }

    /** Runs the main looper until the condition holds, as the program's threads post their work. */
    private static void await(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Opened without a window: laying out the preview rows starts ImageLoader, which sizes its
     * caches from (int) maxMemory() and overflows under the test JVM's 4 GB heap.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).create().start().postCreate(null).resume().get();
    }

    /** A chat background wider than the screen is scaled and centre-cropped to the screen's full size. */
    @Test
    public void chatBackgroundIsCroppedToTheWholeTarget() {
        Bitmap cropped = ImagePresenter.getBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 500, 500, true);
        assertEquals(500, cropped.getWidth());
        assertEquals(500, cropped.getHeight());
    }

    @Test
    public void chosenFontSizeIsStoredAndShownWhenTheScreenOpensAgain() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await("login", () -> loggedIn);
        app.data.MemoDao memo = AppSessionManager.getAccountModel().getDataManager().getMemoDao();
        assertEquals(0, memo.getChatFontSizeMode());

        SessionSettingActivity settings = open(SessionSettingActivity.class);
        assertEquals("Small", settings.getGroups().get(1).getTextItem(0).getText());
        AppNavigator.openFontSetting(settings);
        IntentForResult font = shadowOf(settings).getNextStartedActivityForResult();
        assertTrue("the chat settings ask the font screen for a result", font.requestCode >= 0);

        FontSettingActivity screen = open(FontSettingActivity.class);
        ((SeekBar) screen.findViewById(R.id.font_seekBar)).setProgress(2);
        assertEquals("Large", ((TextView) screen.findViewById(R.id.fontSizeLabel)).getText().toString());
        await("font size stored", () -> memo.getChatFontSizeMode() == 2);
        assertEquals(2, YDApiClient.INSTANCE.getModelManager().getSettingModel().getChatFontSizeMode());
        screen.finish();
        shadowOf(settings).receiveResult(font.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Large", settings.getGroups().get(1).getTextItem(0).getText());

        FontSettingActivity again = open(FontSettingActivity.class);
        assertEquals(2, ((SeekBar) again.findViewById(R.id.font_seekBar)).getProgress());
        assertEquals("Large", ((TextView) again.findViewById(R.id.fontSizeLabel)).getText().toString());
    }

    /** Settings > Language: the row checked and Save, as the list's screen does; the main screen is started again. */
    private static void chooseLanguage(SettingActivity settings, int row) throws Exception {
        AppNavigator.showLanguageList(settings);
        Intent list = shadowOf(settings).getNextStartedActivity();
        RadioListActivity screen = Robolectric.buildActivity(RadioListActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) screen.findViewById(R.id.radio_list)).getChildAt(row).findViewById(R.id.single_choice_layout).performClick();
        screen.findViewById(R.id.action_button).performClick();
        List<Intent> started = new ArrayList<>();
        await("the main screen started again", () -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty();
        });
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void chosenLanguageGivesTheProgramsTexts() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await("login", () -> loggedIn);
        SettingActivity settings = open(SettingActivity.class);
        assertEquals("Language", settings.getGroups().get(2).getItem(0).getTag());

        chooseLanguage(settings, 0);
        SettingActivity chinese = open(SettingActivity.class);
        assertEquals("语言", chinese.getGroups().get(2).getItem(0).getTag());

        chooseLanguage(chinese, 2);
        assertEquals("Language", open(SettingActivity.class).getGroups().get(2).getItem(0).getTag());
    }
}
