package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.entity.JoinVoIPResponseWrap;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.server.ReplacementServer;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.ServerCache;
import server.ServerUrlKtKt;

/** VoIP: the deployment turns calls on (AgoraModel.isOpen); a caller without a picture is shown by name and default head; VoipSessionManager creates a call to Li Na on the VoIP server and joins it; the session lists her as called. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {
    private Long loggedIn;
    private JoinVoIPResponseWrap joined;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loggedIn = gid; }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("did not come", got.call());
        return got.call();
    }

    @Test
    public void createdCallIsJoinedWithTheCalledMember() throws Exception {
        NotificationCenter.scanHandlers(this);
        URI address = URI.create(ReplacementServer.address());
        ServerInfo setting = new ServerInfo();
        setting.server = address.getHost();
        setting.port = String.valueOf(address.getPort());
        setting.buin = "0";
        YDLoginModel.getInstance().saveServerSetting(setting);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        await(() -> loggedIn);
        new MainViewModel().loadData();
        await(() -> ServerUrlKtKt.getServerUrl(ServerCache.INSTANCE, "ngrtc"));
        await(() -> YDApiClient.INSTANCE.getModelManager().getAgoraModel().isOpen() ? true : null);

        // The calling screen's caller: Li Na has no picture, so her default head stands in.
        ShowInfo[] caller = new ShowInfo[1];
        new Thread(() -> {
            try {
                caller[0] = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                        VoipSessionManager.INSTANCE.loadAvatar(100002L, continuation));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        assertEquals("Li Na(lina)", await(() -> caller[0]).getName());

        // The call is made off the main thread, which the test keeps running (await).
        new Thread(() -> {
            try {
                joined = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                        VoipSessionManager.INSTANCE.createSession("100001-100002", 0, List.of(100002L), continuation));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start();
        await(() -> joined);
        assertTrue(joined.getResponse().getToken().contains("."));
        assertEquals(1, joined.getResponse().getLivekitAddress().size());
        await(VoipSessionManager.INSTANCE::getSession);
        assertEquals(joined.getVoipId(), VoipSessionManager.INSTANCE.getSession().getVoipId());
        assertEquals(List.of(100002L), VoipSessionManager.INSTANCE.getSession().getCallingMembers());
        assertEquals(List.of(100001L), VoipSessionManager.INSTANCE.getSession().getOnlineMembers());
    }
}
