package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.DeviceInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account's signed-in devices through the program's model, as the device list shows them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private Long loggedIn;
    private List<DeviceInfo> devices;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loggedIn = gid; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer came", got.call());
        return got.call();
    }

    @Test
    public void thisDeviceComesFirstThenTheLatestLogin() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loggedIn);

        YDApiClient.INSTANCE.getModelManager().getOtherModel().fetchDevices(list -> devices = list);
        List<DeviceInfo> listed = await(() -> devices);
        assertEquals(3, listed.size());
        assertTrue(listed.get(0).isCurrentDevice());
        // The deployment's earlier logins: the web one is a day later than the PC one.
        assertEquals("web-zhangwei-01", listed.get(1).getDeviceId());
        assertEquals("pc-zhangwei-01", listed.get(2).getDeviceId());
    }
}
