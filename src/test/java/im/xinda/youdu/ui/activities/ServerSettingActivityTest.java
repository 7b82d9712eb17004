package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.widget.YDFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server-settings job: what the user types on the screen is saved and the login screen reads it back. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {
    private ServerSettingActivity screen;

    private void type(int field, String text) {
        ((YDFormView) screen.findViewById(R.id.ydformview)).getItemEditText(field).setText(text);
    }

    private View save() {
        return screen.findViewById(R.id.save);
    }

    /** Saving ends on the login screen, which reads the setting back. */
    private LoginActivity saveAndOpenLogin() {
        assertTrue(save().isEnabled());
        save().performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void typedBuildNumberAndServerAreSavedAndUsedByLogin() {
        screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        type(0, "000");
        assertFalse("a zero build number is refused", save().isEnabled());
        type(0, "20001");
        LoginActivity login = saveAndOpenLogin();
        assertEquals(20001, login.getBuin());
        assertFalse(login.isEnterprise());

        screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        screen.findViewById(R.id.row_type).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("position", ServerSettingActivity.TYPE_ENTERPRISE));
        type(1, "8000");
        assertFalse("a port without a server is refused", save().isEnabled());
        type(0, "im.example.com");
        type(1, "");
        login = saveAndOpenLogin();
        assertTrue(login.isEnterprise());
        ServerInfo saved = YDLoginModel.getInstance().getServerSetting();
        assertEquals("im.example.com", saved.server);
        assertEquals("7080", saved.port);
        assertEquals("0", saved.buin);
    }
}
