// Host side: plain stand-in for AMap's location engine (a device and a network service that can't
// run here). The program's client gets one fix at the position that the map's stand-in data sets
// (stubs/host/amap-places.properties, or -Damap.position=<lat>,<lng>), delivered on the main loop
// as the engine delivers it (a moment after the request, as a fix takes), with the nearest known
// place's address. Registered in
// src/test/resources/robolectric.properties.
package im.xinda.youdu.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class ShadowAMapLocationClient {
    /** How long the engine takes for a fix. */
    private static final long FIX_MILLIS = 500;

    private AMapLocationListener listener;
    private boolean started;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        started = true;
        AMapLocation location = getLastKnownLocation();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (started && listener != null) listener.onLocationChanged(location);
        }, FIX_MILLIS);
    }

    @Implementation
    protected void stopLocation() {
        started = false;
    }

    @Implementation
    protected boolean isStarted() {
        return started;
    }

    @Implementation
    protected AMapLocation getLastKnownLocation() {
        double[] position = ShadowPoiSearch.position();
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(position[0]);
        location.setLongitude(position[1]);
        location.setErrorCode(0);
        String[] nearest = ShadowPoiSearch.nearest(position[0], position[1]);
        location.setAddress(nearest == null ? "" : nearest[1]);
        return location;
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    @Implementation
    protected void onDestroy() {
        started = false;
        listener = null;
    }
}
