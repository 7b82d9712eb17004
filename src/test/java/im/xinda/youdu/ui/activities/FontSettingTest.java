package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The settings job: the chat font size chosen on its screen is stored and read back where it is used, and on the chat settings that opened it. */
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
}
