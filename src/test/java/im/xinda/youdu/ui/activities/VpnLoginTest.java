package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import im.xinda.youdu.R;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.ui.widget.YDFormView;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** VPN: opened from the server settings, its switch shows the form; the security SDK's stand-in refuses a wrong password and code, the SMS code connects. */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginTest {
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

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String answer() throws Exception {
        Dialog answer = await(() -> ShadowDialog.getLatestDialog() instanceof im.xinda.youdu.ui.widget.LoadingIndicator
                || !ShadowDialog.getLatestDialog().isShowing() ? null : ShadowDialog.getLatestDialog());
        String text = ((TextView) ((ViewGroup) answer.findViewById(R.id.dialog_content)).getChildAt(0)).getText().toString();
        answer.findViewById(R.id.dialog_positive_button).performClick();
        return text;
    }

    @Test
    public void wrongPasswordAndCodeAreRefusedTheRightCodeConnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServerSettingActivity settings = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        settings.findViewById(R.id.row_support).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(VPNLoginActivity.class.getName(), next.getComponent().getClassName());
        VPNLoginActivity vpn = Robolectric.buildActivity(VPNLoginActivity.class, next).setup().get();

        YDFormView form = vpn.findViewById(R.id.vpn_form);
        assertEquals(View.GONE, form.getVisibility());
        tap(vpn.findViewById(R.id.switch_vpn));
        await(() -> form.getVisibility() == View.VISIBLE ? true : null);

        form.getItemEditText(0).setText("vpn.messaging.example");
        form.getItemEditText(1).setText("zhangwei");
        form.getItemEditText(2).setText("not-the-password");
        vpn.findViewById(R.id.btn_vpn_login).performClick();
        assertEquals("Wrong VPN user name or password", answer());

        // lina's login asks for the SMS code; a wrong one is refused, the sent one connects
        form.getItemEditText(1).setText("lina");
        form.getItemEditText(2).setText("Li.na#77");
        vpn.findViewById(R.id.btn_vpn_login).performClick();
        ((TextView) await(() -> vpn.findViewById(R.id.codeSmsView))).setText("111111");
        assertEquals("Wrong verification code", answer());
        vpn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vpn.findViewById(R.id.btn_vpn_login).performClick();
        ((TextView) await(() -> vpn.findViewById(R.id.codeSmsView))).setText("246810");
        await(() -> YDApiClient.INSTANCE.getModelManager().getVPNModel().getIsVpnOnline() ? true : null);
    }
}
