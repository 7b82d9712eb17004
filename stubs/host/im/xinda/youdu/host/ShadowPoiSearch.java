// Host side: plain stand-in for AMap's place search (a network service that can't be reached
// here). It answers from the small list of places in stubs/host/amap-places.properties (or
// -Damap.places=<file>): a keyword search gives the places whose name or address holds the
// keyword, a search around a point gives the places within its bound (or all of them), with the
// service's success code; the answer comes on the main loop, as the service's does. Registered in
// src/test/resources/robolectric.properties.
package im.xinda.youdu.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PoiSearch.class, isInAndroidSdk = false)
public class ShadowPoiSearch {
    /** The service's code of a search that succeeded. */
    static final int SUCCESS = 1000;
    /** The places of one page of an answer. */
    private static final int PAGE_SIZE = 20;

    private static Properties places;

    private PoiSearch.Query query;
    private PoiSearch.SearchBound bound;
    private PoiSearch.OnPoiSearchListener listener;

    static synchronized Properties places() {
        if (places == null) {
            places = new Properties();
            String path = System.getProperty("amap.places", "stubs/host/amap-places.properties");
            try (InputStream in = new FileInputStream(path)) {
                places.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("no places for the map's stand-in: " + path, e);
            }
        }
        return places;
    }

    /** The device's position: -Damap.position, else the list's position. */
    static double[] position() {
        String[] parts = System.getProperty("amap.position", places().getProperty("position")).split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The known places, each {name, address, lat, lng}, in the list's order. */
    static List<String[]> all() {
        List<String[]> all = new ArrayList<>();
        for (int i = 1; places().containsKey("place." + i); i++) all.add(places().getProperty("place." + i).split("\\|"));
        return all;
    }

    static String[] nearest(double lat, double lng) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : all()) {
            double d = Math.hypot(Double.parseDouble(place[2]) - lat, Double.parseDouble(place[3]) - lng);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    static PoiItem item(int index, String[] place) {
        PoiItem item = new PoiItem(String.valueOf(index), new LatLonPoint(Double.parseDouble(place[2]), Double.parseDouble(place[3])),
                place[0], place[1]);
        // The service names each part of a place's address, an empty one where there is none.
        item.setProvinceName("");
        item.setCityName("");
        item.setAdName("");
        return item;
    }

    @Implementation
    protected void __constructor__(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setQuery(PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected PoiSearch.Query getQuery() {
        return query;
    }

    @Implementation
    protected void setBound(PoiSearch.SearchBound bound) {
        this.bound = bound;
    }

    @Implementation
    protected PoiSearch.SearchBound getBound() {
        return bound;
    }

    @Implementation
    protected void searchPOIAsyn() {
        String keyword = query.getQueryString() == null ? "" : query.getQueryString().trim().toLowerCase();
        LatLonPoint center = bound != null ? bound.getCenter() : null;
        ArrayList<PoiItem> found = new ArrayList<>();
        List<String[]> all = all();
        for (int i = 0; i < all.size(); i++) {
            String[] place = all.get(i);
            boolean matches = keyword.isEmpty() ? true
                    : place[0].toLowerCase().contains(keyword) || place[1].toLowerCase().contains(keyword);
            if (matches && center != null && bound.getRange() > 0) {
                float[] meters = new float[1];
                android.location.Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                        Double.parseDouble(place[2]), Double.parseDouble(place[3]), meters);
                matches = meters[0] <= bound.getRange();
            }
            if (matches) found.add(item(i + 1, place));
        }
        PoiResult result = PoiResult.createPagedResult(query, bound, Collections.emptyList(), Collections.emptyList(),
                PAGE_SIZE, found.size(), found);
        PoiSearch.OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onPoiSearched(result, SUCCESS);
        });
    }
}
