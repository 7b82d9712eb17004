package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

/** An alert tells its listener which button was pressed, by the button's label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogBuilderTest {

    @Test
    public void thePositiveActionHearsOnlyThePositiveButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();

        AlertDialogBuilder refused = new AlertDialogBuilder(activity).setMessage("Leave?").setConfirmText("Leave")
                .setCancelText("Stay").setPositiveAction(heard::add);
        refused.show();
        refused.findViewById(R.id.dialog_negative_button).performClick();
        assertFalse(refused.isShowing());
        assertEquals(0, heard.size());

        AlertDialogBuilder confirmed = new AlertDialogBuilder(activity).setMessage("Leave?").setConfirmText("Leave")
                .setCancelText("Stay").setPositiveAction(heard::add);
        confirmed.show();
        confirmed.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals("[Leave]", heard.toString());
    }
}
