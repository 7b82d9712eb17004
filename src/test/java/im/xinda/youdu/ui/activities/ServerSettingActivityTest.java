package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import im.xinda.youdu.R;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.widget.YDFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Enterprise server chosen in the list of server types; its More menu's search finds the deployment's server. */
    @Test
    public void enterpriseServerChosenFromTheListAndFoundByTheSearchInTheMoreMenu() throws Exception {
        screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        screen.findViewById(R.id.row_type).performClick();
        Intent types = shadowOf(screen).getNextStartedActivity();
        RadioListActivity list = Robolectric.buildActivity(RadioListActivity.class, types).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.radio_list)).getChildAt(ServerSettingActivity.TYPE_ENTERPRISE)
                .findViewById(R.id.single_choice_layout).performClick();
        shadowOf(screen).receiveResult(types, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        for (int tries = 0; tries < 2; tries++) {
            shadowOf(screen).clickMenuItem(R.id.menu_more);
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue("the More menu opens again", menu.isShowing());
            menu.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(screen).clickMenuItem(R.id.menu_more);
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list);
        assertEquals("Find your company's server", entries.getAdapter().getItem(1));
        entries.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        EnterpriseServerInfoSearchActivity search = Robolectric.buildActivity(EnterpriseServerInfoSearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        searchView(search.getWindow().getDecorView()).setQuery("xinda", true);
        ListView found = search.findViewById(R.id.serverList);
        for (int i = 0; i < 200 && (found.getAdapter() == null || found.getAdapter().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(1, found.getAdapter().getCount());
    }

    /** The number being typed and the field's hint show in the form's colours, not transparent. */
    @Test
    public void typedNumberAndHintShowInTheFormColours() {
        screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        type(0, "20001");
        EditText field = ((YDFormView) screen.findViewById(R.id.ydformview)).getItemEditText(0).getEditText();
        assertEquals(screen.getColor(R.color.text_color), field.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.hint_color), field.getCurrentHintTextColor());
    }
}
