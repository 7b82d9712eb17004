// Host side: plain stand-in for the AMap renderer's teardown (its GL layers are native, which
// can't run here): a map view's onDestroy releases nothing. Registered in
// src/test/resources/robolectric.properties.
package im.xinda.youdu.host;

import com.amap.api.maps.MapView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends org.robolectric.shadows.ShadowViewGroup {
    @Implementation
    protected void onDestroy() {
    }
}
