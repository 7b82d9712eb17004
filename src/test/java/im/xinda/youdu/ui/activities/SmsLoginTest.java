package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SMS login: a code sent to an account's mobile number, a wrong code refused, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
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

    @Test
    public void knownMobileGetsCodeWrongCodeIsRefusedRightCodeOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol_check).performClick();
        login.findViewById(R.id.switch_login_type).performClick();
        String mobile = StandInApi.deployment().getProperty("user.100002.mobile");
        ((TextView) await(() -> login.findViewById(R.id.login_mobile))).setText(mobile);
        login.findViewById(R.id.request_smscode).performClick();
        await(() -> login.isRequestSMSCode(mobile) ? true : null);

        ((TextView) await(() -> login.findViewById(R.id.login_smscode))).setText("000000");
        await(() -> login.<View>findViewById(R.id.login_button)).performClick();
        // The error's dialog, a message in its content (the launch's upgrade offer may show beside it).
        Dialog error = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.dialog_content) instanceof ViewGroup
                && ((ViewGroup) d.findViewById(R.id.dialog_content)).getChildAt(0) instanceof TextView).reduce((a, b) -> b).orElse(null));
        ViewGroup content = error.findViewById(R.id.dialog_content);
        assertEquals("wrong verification code", ((TextView) content.getChildAt(0)).getText().toString());
        error.findViewById(R.id.dialog_positive_button).performClick();

        ((TextView) await(() -> login.findViewById(R.id.login_smscode))).setText(StandInApi.deployment().getProperty("sms.code"));
        // The program (ApiWrapper.OnLoginSucc) drops a login success within a second of the one
        // before, which the other test of this class may have just had.
        Thread.sleep(1000);
        await(() -> login.<View>findViewById(R.id.login_button)).performClick();
        Intent main = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(100002L, YDLoginModel.getGid());
    }

    /** An account marked as needing a second verification logs in with the code sent to its mobile number. */
    @Test
    public void secondVerificationSendsCodeToTheAccountsMobileAndTheCodeLogsIn() throws Exception {
        ServerInfo server = YDLoginModel.getInstance().getServerSetting();
        server.buin = StandInApi.accounts().getProperty("wangfang.buin");
        YDLoginModel.getInstance().saveServerSetting(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol_check).performClick();
        ((TextView) login.findViewById(R.id.login_account)).setText("wangfang");
        ((TextView) login.findViewById(R.id.login_passwd)).setText(StandInApi.accounts().getProperty("wangfang.password"));
        login.findViewById(R.id.login_button).performClick();

        Intent verify = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(CodeReceiverActivity.class.getName(), verify.getComponent().getClassName());
        CodeReceiverActivity screen = Robolectric.buildActivity(CodeReceiverActivity.class, verify).setup().get();
        String mobile = StandInApi.deployment().getProperty("user.100003.mobile");
        TextView hint = screen.findViewById(R.id.hint_text);
        await(() -> hint.getText().toString().equals(screen.getString(R.string.code_sent_to_phone, mobile.substring(mobile.length() - 4))) ? true : null);
        Thread.sleep(1000);
        ((TextView) screen.findViewById(R.id.code_input)).setText(StandInApi.deployment().getProperty("sms.code"));
        Intent main = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(100003L, YDLoginModel.getGid());
    }

    /** A wrong second-verification code while the resend countdown runs leaves resend off. */
    @Test
    public void wrongCodeDuringCountdownKeepsResendOff() throws Exception {
        ServerInfo server = YDLoginModel.getInstance().getServerSetting();
        server.buin = StandInApi.accounts().getProperty("wangfang.buin");
        YDLoginModel.getInstance().saveServerSetting(server);
        YDLoginModel.getInstance().saveLoginType(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.protocol_check).performClick();
        ((TextView) login.findViewById(R.id.login_account)).setText("wangfang");
        ((TextView) login.findViewById(R.id.login_passwd)).setText(StandInApi.accounts().getProperty("wangfang.password"));
        login.findViewById(R.id.login_button).performClick();
        CodeReceiverActivity screen = Robolectric.buildActivity(CodeReceiverActivity.class, await(() -> shadowOf(login).getNextStartedActivity())).setup().get();
        View resend = screen.findViewById(R.id.resend_button);
        await(() -> resend.getVisibility() == View.VISIBLE && !resend.isEnabled() ? true : null);
        TextView code = screen.findViewById(R.id.code_input);
        code.setText("000000");
        await(() -> code.isEnabled() ? true : null);
        assertFalse(resend.isEnabled());
    }
}
