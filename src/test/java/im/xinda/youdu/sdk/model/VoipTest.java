package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;

import im.xinda.youdu.Start;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.entity.JoinVoIPResponseWrap;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.server.ReplacementServer;
import im.xinda.youdu.ui.activities.VoIPCallingActivity;
import im.xinda.youdu.ui.activities.VoIPLiveKitActivity;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import server.ServerCache;
import server.ServerUrlKt;

/** VoIP: the deployment turns calls on (AgoraModel.isOpen); a caller without a picture is shown by name and default head; VoipSessionManager creates a call to Li Na on the VoIP server and joins it; the session lists her as called; a call from Li Na, accepted, shows both members' tiles. */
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

    /** Logs in at the replacement server, whose server list names the VoIP server, which turns calls on. */
    private void logInAtTheEnterpriseServer() throws Exception {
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
        await(() -> ServerUrlKt.getServerUrl(ServerCache.INSTANCE, "ngrtc"));
        await(() -> YDApiClient.INSTANCE.getModelManager().getAgoraModel().isOpen() ? true : null);
    }

    /** The compose node that reads the text on the screen as a frame draws it (its pager composes its pages then), or null. */
    private static SemanticsNode reading(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return Start.Host.reading(MeetingTest.compose(root).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
    }

    /** Hangs up the call that a test leaves, as the call screen's hang-up does: a member still in a call takes no other. */
    @After
    public void hangUp() {
        if (VoipSessionManager.INSTANCE.getSession() != null) VoipSessionManager.INSTANCE.closeSession(VoipSessionManager.INSTANCE.getSession().getVoipId(), 4);
        MeetingModel.INSTANCE.applyAudioRoute();
    }

    @Test
    public void createdCallIsJoinedWithTheCalledMember() throws Exception {
        logInAtTheEnterpriseServer();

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

    /** Li Na calls; the calling screen's Accept joins the call, whose screen shows a tile for each member, Zhang Wei's as his own. */
    @Test
    public void acceptedCallsScreenShowsBothMembersTiles() throws Exception {
        logInAtTheEnterpriseServer();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        StandInApi.callAs("lina", loggedIn);
        await(VoipSessionManager.INSTANCE::getCallingEvent);
        Activity calling = Robolectric.buildActivity(VoIPCallingActivity.class).setup().get();
        SemanticsNode accept = await(() -> reading(calling, "Accept"));
        while (SemanticsConfigurationKt.getOrNull(accept.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) accept = accept.getParent();
        SemanticsConfigurationKt.getOrNull(accept.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();

        // The room that the join sets brings the call's screen forward.
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next; (next = application.getNextStartedActivity()) != null; )
                if (next.getComponent().getClassName().equals(VoIPLiveKitActivity.class.getName())) started[0] = next;
            return started[0];
        });
        Activity call = Robolectric.buildActivity(VoIPLiveKitActivity.class, started[0]).setup().get();
        await(() -> reading(call, "Zhang Wei(zhangwei) (me)"));
        await(() -> reading(call, "Li Na(lina)"));
    }
}
