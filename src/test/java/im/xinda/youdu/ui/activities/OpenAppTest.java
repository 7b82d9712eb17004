package im.xinda.youdu.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.chat.view.AppNavigator;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.model.YDLoginModel;
import im.xinda.youdu.server.ReplacementServer;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening an enterprise app: the program asks the server for its address and opens it in the web view. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    /** Runs the main looper until the program's threads have given a value. */
    private static <T> T await(Supplier<T> got) throws InterruptedException {
        T value = got.get();
        for (int i = 0; i < 500 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            value = got.get();
        }
        return value;
    }

    private static AppInfo app(String appId, String name, String param) {
        AppInfo info = new AppInfo();
        info.setAppId(appId);
        info.setAppName(name);
        info.setParam(param);
        return info;
    }

    @Test
    public void anAppOpensAtTheAddressTheServerGivesAndAnUnknownAppSaysSo() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> YDLoginModel.isAuthed() ? true : null);

        AppNavigator.openApp(context, app("ydLeave", "Leave", "from chat"), null);
        Intent web = await(() -> shadowOf(context).getNextStartedActivity());
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ReplacementServer.address() + "/apps/leave.html?param=from+chat", web.getStringExtra("url"));
        assertEquals("Leave", web.getStringExtra("title"));

        AppNavigator.openApp(context, app("ydNothing", "Nothing", null), null);
        assertEquals("This app does not exist.", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
