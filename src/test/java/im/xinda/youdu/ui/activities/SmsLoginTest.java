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
        shadowOf(Looper.getMainLooper()).idle();
        String mobile = StandInApi.deployment().getProperty("user.100002.mobile");
        ((TextView) login.findViewById(R.id.login_mobile)).setText(mobile);
        login.findViewById(R.id.request_smscode).performClick();
        await(() -> login.isRequestSMSCode(mobile) ? true : null);

        ((TextView) login.findViewById(R.id.login_smscode)).setText("000000");
        login.findViewById(R.id.login_button).performClick();
        Dialog error = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        ViewGroup content = error.findViewById(R.id.dialog_content);
        assertEquals("wrong verification code", ((TextView) content.getChildAt(0)).getText().toString());
        error.findViewById(R.id.dialog_positive_button).performClick();

        ((TextView) login.findViewById(R.id.login_smscode)).setText(StandInApi.deployment().getProperty("sms.code"));
        login.findViewById(R.id.login_button).performClick();
        Intent main = await(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(100002L, YDLoginModel.getGid());
    }
}
