package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.networktmp.ServerListCache;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.server.ReplacementServer;

import java.net.URI;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerCache;
import server.ServerUrlKt;

/** The servers beside the core: after login the program's routing learns the replacement server from its server list, and its configuration shows. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    private Long loggedIn;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loggedIn = gid; }

    /** Runs the main looper until the value has come, as the program's threads deliver it. */
    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    @Test
    public void serverListAfterLoginRoutesTheClientsAndTheConfigurationShowsAudioVideo() throws Exception {
        NotificationCenter.scanHandlers(this);
        // The server setting (an enterprise server) points at the replacement server on this machine.
        URI address = URI.create(ReplacementServer.address());
        ServerInfo setting = new ServerInfo();
        setting.server = address.getHost();
        setting.port = String.valueOf(address.getPort());
        setting.buin = "0";
        YDLoginModel.getInstance().saveServerSetting(setting);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loggedIn);

        new MainViewModel().loadData();
        HttpUrl meeting = await(() -> ServerUrlKt.getServerUrl(ServerCache.INSTANCE, "meeting"));
        assertEquals(address.getPort(), meeting.port());
        assertEquals(address.getPort(), (int) await(() -> ServerListCache.getInstance().findNode("jgauth")).getPort());
        // ent.common.cfg.audiovideoShow of jgapi-config.properties turns the audio and video calls on.
        assertTrue(await(() -> YDApiClient.INSTANCE.getModelManager().getSettingModel().showAudioVideo() ? true : null));
    }
}
