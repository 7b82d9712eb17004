// Host side: plain stand-in for the AMap renderer's screenshot (the map draws with the device's
// GL, which can't run here): the map's picture is a plain placeholder, one solid colour, handed
// to the listener's two callbacks on the main loop as the renderer hands it. ShadowMapView, beside
// it, stands for the renderer's teardown. Registered in
// src/test/resources/robolectric.properties.
package im.xinda.youdu.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AMap.class, isInAndroidSdk = false)
public class ShadowAMap {
    /** The screenshot's status when the map was wholly drawn. */
    private static final int DRAWN = 1;

    @Implementation
    protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        Bitmap picture = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0xCF, 0xE3, 0xC8));
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onMapScreenShot(picture);
            listener.onMapScreenShot(picture, DRAWN);
        });
    }
}
