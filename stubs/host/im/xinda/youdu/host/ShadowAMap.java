// Host side: plain stand-in for the AMap renderer's screenshot (the map draws with the device's
// GL, which can't run here): the map's picture is a plain placeholder, one solid colour, handed
// to the listener on the main loop as the renderer hands it. Registered in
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
    @Implementation
    protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        Bitmap picture = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0xCF, 0xE3, 0xC8));
        new Handler(Looper.getMainLooper()).post(() -> listener.onMapScreenShot(picture));
    }
}
