package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.widget.YDFormView;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change of password: a wrong current password is refused; after the change only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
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

    private static Dialog shownDialog() throws Exception {
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof im.xinda.youdu.ui.widget.LoadingIndicator) ? ShadowDialog.getLatestDialog() : null);
    }

    private static String message(Dialog dialog) {
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0)).getText().toString();
    }

    /** Logs in on a new login screen; the next screen is Main, or an error dialog is shown. */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_account)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.login_passwd)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    private static void change(ModifyPasswordActivity screen, String old, String changed) {
        YDFormView form = screen.findViewById(R.id.modify_password_form);
        form.getItemEditText(0).setText(old);
        form.getItemEditText(1).setText(changed);
        form.getItemEditText(2).setText(changed);
        screen.findViewById(R.id.modify_password_button).performClick();
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndTheNextLoginTakesTheNewOne() throws Exception {
        ServerInfo server = YDLoginModel.getInstance().getServerSetting();
        server.buin = StandInApi.accounts().getProperty("zhangwei.buin");
        YDLoginModel.getInstance().saveServerSetting(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol_check).performClick();
        String password = StandInApi.accounts().getProperty("zhangwei.password");
        LoginActivity first = logIn(password);
        assertEquals(MainActivity.class.getName(), await(() -> shadowOf(first).getNextStartedActivity()).getComponent().getClassName());

        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // The login's upgrade offer shows on the screen that follows the login screen: closed first.
        shownDialog().dismiss();
        change(screen, "not-the-password", "New-pass-2025");
        Dialog refused = shownDialog();
        assertEquals("The current password is wrong", message(refused));
        refused.dismiss();
        change(screen, password, "New-pass-2025");
        await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);

        YDLoginModel.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout opens a login screen: the one built below stands for it.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        logIn(password);
        assertEquals("wrong user name or password", message(shownDialog()));
        // The program drops a login success within a second of the one before.
        Thread.sleep(1000);
        LoginActivity next = logIn("New-pass-2025");
        Intent main = await(() -> shadowOf(next).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
