package im.xinda.youdu.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.view.AppNavigator;

import com.amap.api.maps.model.LatLng;

import im.xinda.youdu.R;
import im.xinda.youdu.jgapi.StandInApi;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.item.UILocationInfo;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.ui.activities.MapLocationActivity;
import im.xinda.youdu.ui.adapter.PoiListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A place chosen on the map goes out through MessageSender as a location message with the map's picture. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessageTest {
    private Long loginSucc;
    private SessionInfo sessionCreated;
    private MessageInfo sent;

    @NotificationHandler(name = "kLoginSuccNotification")
    private void onLoginSucc(Long gid) { loginSucc = gid; }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    private void onSessionCreated(boolean succ, SessionInfo info, int code) { sessionCreated = info; }

    @NotificationHandler(name = "RECEIVE_NEW_MSG")
    private void onNewMessage(MessageInfo msg, boolean isNew) {
        if (msg.getMsgState() == MessageInfo.MsgState.MSG_SUCC.getValue() && msg.getSender() == 100001L) sent = msg;
    }

    private static <T> T await(Callable<T> got) throws Exception {
        for (int i = 0; i < 500 && got.call() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("notification did not come", got.call());
        return got.call();
    }

    @Test
    public void chosenPlaceIsSentAsALocationMessage() throws Exception {
        NotificationCenter.scanHandlers(this);
        YDLoginModel.getInstance().loginForUser("zhangwei", 0, StandInApi.accounts().getProperty("zhangwei.password"));
        assertEquals(100001L, (long) await(() -> loginSucc));
        ModelBaseManager models = YDApiClient.INSTANCE.getModelManager();
        models.getSessionModel().createSingleSession(100002L);
        String sessionId = await(() -> sessionCreated).getSessionId();

        File map = new File(RuntimeEnvironment.getApplication().getCacheDir(), "location1.jpg");
        Bitmap picture = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(map)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        PoiInfo place = new PoiInfo(new LatLng(39.9149, 116.4108), "Wangfujing Street", "Dongcheng District, Beijing");
        models.getMsgModel().sendLocation(sessionId, place, 16, map.getPath());

        UILocationInfo location = UIModel.toChatMsgInfo(await(() -> sent)).getUILocationInfo();
        assertEquals("Wangfujing Street", location.getTitle());
        assertEquals("Dongcheng District, Beijing", location.getContent());
        assertEquals(39.9149, location.getLat(), 1e-6);
        assertEquals(16f, location.getZoom(), 0f);
        assertTrue("the map's picture goes with the message", location.getFileId() != null && !location.getFileId().isEmpty());
        assertTrue("the plain picture is not left behind", !map.exists());

        // Its map's Baidu Maps item: the route from the device's place to the message's one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppNavigator.openMapRoute(RuntimeEnvironment.getApplication(), 39.9042, 116.4074, "My location",
                location.getLat(), location.getLng(), "Destination");
        assertEquals("baidumap://map/direction?origin=latlng:39.9042,116.4074|name:My%20location"
                        + "&destination=latlng:39.9149,116.4108|name:Destination&coord_type=gcj02&mode=driving",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** A place typed into the place search before the device's first fix is searched for. */
    @Test
    public void placeTypedBeforeTheFirstFixIsFound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapLocationActivity.class).putExtra("sessionId", "s");
        MapLocationActivity picker = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        ((TextView) picker.findViewById(R.id.search_src_text)).setText("Park");
        RecyclerView list = picker.findViewById(R.id.listview);
        await(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals("Jingshan Park", ((PoiListAdapter) list.getAdapter()).getItem(0).getTitle());
    }
}
