package app.chat.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.activities.MainActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login's own upgrade check answers while the login screen is still current: the offer shows
 * on the main screen that follows it, and once closed a check offers it again. (A class of its
 * own: the program's state of a login stays for a second test of UpgradeCheckerTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private UpgradeInfo fetched;

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private void onUpgradeInfo(UpgradeInfo info, boolean isCurrentNewest) { fetched = info; }

    private static <T> T await(Supplier<T> got) throws Exception {
        for (int i = 0; i < 500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.get());
        return got.get();
    }

    private static Dialog shownOffer(Dialog before) throws Exception {
        return await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest != null && latest.isShowing() ? latest : null;
        });
    }

    @Test
    public void offerAfterTheLoginShowsOnTheMainScreenAndAgainOnceClosed() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        Intent next = await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        await(() -> fetched);
        shadowOf(Looper.getMainLooper()).idle();
        login.pause().stop();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog offer = shownOffer(null);
        assertSame("not on the main screen", main, ((ContextWrapper) offer.getContext()).getBaseContext());

        offer.findViewById(R.id.icon_dialog_close).performClick();
        UpgradeManager.getInstance().checkUpgrade(true);
        assertNotSame(offer, shownOffer(offer));
    }
}
