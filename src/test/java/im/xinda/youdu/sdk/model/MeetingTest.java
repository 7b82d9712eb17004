package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;

import androidx.paging.PagingSource;

import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.R;
import im.xinda.youdu.Start;
import im.xinda.youdu.sdk.entity.MeetingList;
import im.xinda.youdu.sdk.item.ServerInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.repository.MeetingPagingSource;
import im.xinda.youdu.sdk.viewmodels.MainViewModel;
import im.xinda.youdu.server.ReplacementServer;
import im.xinda.youdu.ui.activities.MeetingActivity;
import io.livekit.android.events.RoomEvent;
import io.livekit.android.room.Room;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.VideoTrackPublishDefaults;
import io.livekit.android.room.track.VideoCodec;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.ServerCache;
import server.ServerUrlKt;

/** Meetings: MeetingModel creates one on the meeting server and joins its room; the list shows it first; leaving disconnects the room, which the meeting screen hears; the room's buttons turn its devices on and off. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    private Long loggedIn;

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

    /** Logs in at the replacement server, whose server list names the meeting server. */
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
        await(() -> ServerUrlKt.getServerUrl(ServerCache.INSTANCE, "meeting"));
    }

    /** Clicks the node of the shown compose screen that reads the text, or the nearest around it that takes a click. */
    private static void click(Activity activity, String text) {
        SemanticsConfigurationKt.getOrNull(button(activity, text).getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
    }

    private static SemanticsNode button(Activity activity, String text) {
        SemanticsNode node = Start.Host.reading(compose(activity.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
        while (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) == null) node = node.getParent();
        return node;
    }

    /** Whether the button that reads the text draws a pixel of the colour on the screen (its icon's tint). */
    private static boolean shows(Activity activity, String text, int colour) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        androidx.compose.ui.geometry.Rect bounds = button(activity, text).getBoundsInWindow();
        for (int x = (int) bounds.getLeft(); x < (int) bounds.getRight(); x++)
            for (int y = (int) bounds.getTop(); y < (int) bounds.getBottom(); y++)
                if (screen.getPixel(x, y) == colour) return true;
        return false;
    }

    static ViewRootForTest compose(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewRootForTest found = compose(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void createdMeetingIsJoinedListedFirstAndLeft() throws Exception {
        logInAtTheEnterpriseServer();

        // The meeting screen listens to the room's events from its start, before any room exists.
        List<RoomEvent> events = new CopyOnWriteArrayList<>();
        Job listening = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) ->
                MeetingModel.INSTANCE.collectRoomState((event, c) -> {
                    events.add(event);
                    return Unit.INSTANCE;
                }, continuation));

        MeetingModel.INSTANCE.createMeeting("Design review", false, false, false);
        await(() -> MeetingModel.INSTANCE.isConnected() ? true : null);
        assertEquals("Design review", MeetingModel.INSTANCE.getMeetingData().getMeeting().getTitle());
        Room room = MeetingModel.INSTANCE.getRoomStateFlow().getValue();
        assertEquals(MeetingModel.INSTANCE.getMeetingData().getMeeting().getId(), room.getName());
        assertEquals(List.of(room.getLocalParticipant()), MeetingModel.INSTANCE.getParticipantsFlow().getValue());

        PagingSource.LoadResult<Integer, MeetingList.Data.Meeting> page = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new MeetingPagingSource().load(new PagingSource.LoadParams.Refresh<>(null, 20, false), continuation));
        MeetingList.Data.Meeting first = ((PagingSource.LoadResult.Page<Integer, MeetingList.Data.Meeting>) page).getData().get(0);
        assertEquals("Design review", first.getTitle());
        assertEquals("Zhang Wei", first.getOrganiserName());

        MeetingModel.INSTANCE.applyAudioRoute();
        await(() -> events.stream().anyMatch(event -> event instanceof RoomEvent.Disconnected) ? true : null);
        assertEquals(null, MeetingModel.INSTANCE.getRoomStateFlow().getValue());
        listening.cancel(null);
    }

    /** Presses the room's button, waits until the flag reads the state and the room's screen has heard it; the button shows it (blue on, grey off). */
    private static void turn(Activity meeting, String button, Callable<Boolean> flag, boolean on) throws Exception {
        click(meeting, button);
        await(() -> flag.call() == on ? true : null);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button + " shows its device's state", shows(meeting, button, meeting.getColor(on ? R.color.icon_microphone_on : R.color.icon_light)));
        assertFalse(button + " shows its device's state", shows(meeting, button, meeting.getColor(on ? R.color.icon_light : R.color.icon_microphone_on)));
    }

    /** The room's Camera button runs the camera's task (its capture and publish settings), Microphone the microphone's; each turns its device on, then off, and shows it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomsCameraAndMicrophoneButtonsTurnTheirOwnDevice() throws Exception {
        logInAtTheEnterpriseServer();
        MeetingModel.INSTANCE.createMeeting("Stand-up", false, false, false);
        await(() -> MeetingModel.INSTANCE.isConnected() ? true : null);
        // The floating window's restore opens the room.
        Activity meeting = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(MeetingActivity.ACTION_RESTORE_MEETING_ROOM)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Room room = MeetingModel.INSTANCE.getRoomStateFlow().getValue();
        LocalParticipant local = room.getLocalParticipant();
        room.setVideoTrackPublishDefaults(new VideoTrackPublishDefaults());
        Long before = MeetingModel.INSTANCE.getLastActionTime();
        Thread.sleep(5);

        turn(meeting, "Camera", local::isCameraEnabled, true);
        await(() -> VideoCodec.VP9.getCodecName().equals(room.getVideoTrackPublishDefaults().getVideoCodec()) ? true : null);
        assertEquals("the camera leaves the microphone", before, MeetingModel.INSTANCE.getLastActionTime());
        assertFalse(local.isMicrophoneEnabled());
        turn(meeting, "Camera", local::isCameraEnabled, false);
        turn(meeting, "Microphone", local::isMicrophoneEnabled, true);
        assertNotEquals(before, MeetingModel.INSTANCE.getLastActionTime());
        turn(meeting, "Microphone", local::isMicrophoneEnabled, false);
        assertFalse(local.isCameraEnabled());
    }

    /** The room keeps the screen on, also once it shows again after its member list (which makes its view anew). */
    @Test
    public void roomKeepsTheScreenOnAfterItsMemberList() throws Exception {
        logInAtTheEnterpriseServer();
        MeetingModel.INSTANCE.createMeeting("Retro", false, false, false);
        await(() -> MeetingModel.INSTANCE.isConnected() ? true : null);
        Activity meeting = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(MeetingActivity.ACTION_RESTORE_MEETING_ROOM)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click(meeting, "Participants (1)");
        shadowOf(Looper.getMainLooper()).idle();
        ((MeetingActivity) meeting).getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(button(meeting, "Participants (1)"));
        assertTrue("the room keeps the screen on", (meeting.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MeetingModel.INSTANCE.applyAudioRoute();
    }
}
