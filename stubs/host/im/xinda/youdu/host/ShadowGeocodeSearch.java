// Host side: plain stand-in for AMap's reverse geocoding (a network service that can't be reached
// here): a point's address is that of the nearest place in the map's stand-in data
// (stubs/host/amap-places.properties), answered on the main loop with the service's success code.
// Registered in src/test/resources/robolectric.properties.
package im.xinda.youdu.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
public class ShadowGeocodeSearch {
    private GeocodeSearch.OnGeocodeSearchListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address = new RegeocodeAddress();
        // The service gives each part of an address, an empty one where there is none.
        for (java.util.function.Consumer<String> part : List.<java.util.function.Consumer<String>>of(address::setProvince,
                address::setCity, address::setDistrict, address::setTownship, address::setNeighborhood, address::setBuilding)) {
            part.accept("");
        }
        String[] nearest = ShadowPoiSearch.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        if (nearest != null) {
            address.setFormatAddress(nearest[1]);
            address.setDistrict(nearest[1]);
            List<PoiItem> pois = new ArrayList<>();
            pois.add(ShadowPoiSearch.item(0, nearest));
            address.setPois(pois);
        }
        RegeocodeResult result = new RegeocodeResult(query, address);
        GeocodeSearch.OnGeocodeSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onRegeocodeSearched(result, ShadowPoiSearch.SUCCESS);
        });
    }
}
