package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.ui.widget.YDEditText;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start and login through the screens, against the core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> T await(Supplier<T> got) throws Exception {
        T value = got.get();
        for (int i = 0; i < 500 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            value = got.get();
        }
        assertNotNull(value);
        return value;
    }

    private Activity follow(Class<? extends Activity> type) throws Exception {
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Dialog dialogAfter(Dialog before) throws Exception {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.isShowing() ? d : null;
        });
    }

    private static void logIn(Activity login, String password) {
        ((TextView) login.findViewById(R.id.login_account)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.login_passwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void termsThenWrongPasswordErrorThenRightOneOpensMainWithItsTabs() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Dialog terms = dialogAfter(null);
        TextView agree = terms.findViewById(R.id.dialog_positive_button);
        assertEquals("Agree and continue", agree.getText().toString());
        agree.performClick();

        Activity login = follow(LoginActivity.class);
        assertEquals("I have read and agree to the Privacy Policy and Service Agreement",
                ((TextView) login.findViewById(R.id.protocol_text)).getText().toString());
        login.findViewById(R.id.protocol_check).performClick();
        logIn(login, "not-the-password");
        // With no enterprise number yet, the code asks for it, then retries on a new login screen.
        if (shadowOf(app).peekNextStartedActivity() != null) {
            Activity settings = follow(ServerSettingActivity.class);
            ((YDEditText) settings.findViewById(R.id.Value)).getEditText().setText(StandInApi.accounts().getProperty("zhangwei.buin"));
            settings.findViewById(R.id.save).performClick();
            login = follow(LoginActivity.class);
        }

        Dialog error = dialogAfter(terms);
        ViewGroup content = error.findViewById(R.id.dialog_content);
        assertEquals("wrong user name or password", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(!login.isFinishing());

        error.findViewById(R.id.dialog_positive_button).performClick();
        logIn(login, StandInApi.accounts().getProperty("zhangwei.password"));
        Activity main = follow(MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("isLogin", false));

        // The main screen settles (its looper runs dry) with its five labelled tabs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        ViewGroup tabs = main.findViewById(R.id.indicator);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) labels.add(((TextView) tabs.getChildAt(i).findViewById(R.id.H8)).getText().toString());
        assertEquals(java.util.List.of("Messages", "Documents", "Contacts", "Workbench", "Me"), labels);
    }
}
