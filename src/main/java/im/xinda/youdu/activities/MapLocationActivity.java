/*
 * Shows a map centered on a chosen point, with a list of nearby places. bindDataAndSetListeners
 * starts a high-accuracy location request. When a fix with an address arrives, the address is
 * geocoded to set targetLatLng, and a place search around the fix fills the list. Both the geocode
 * result and a tap on a list item store a point in targetLatLng and call location(), which moves
 * the camera and redraws the single marker. The activity forwards its lifecycle calls to the map
 * view, and onCreate recenters at once if targetLatLng was already set by an earlier instance.
 */
package im.xinda.youdu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import im.xinda.youdu.R;
import im.xinda.youdu.adapter.ItemClickListener;
import im.xinda.youdu.adapter.PoiAdapter;
import im.xinda.youdu.lib.task.Task;
import im.xinda.youdu.lib.task.ThreadPools;
import im.xinda.youdu.lib.log.Logger;
import im.xinda.youdu.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends BaseActivity {
    private MapView mapView;
    /**
     * Obtained once in onCreate; location() and initUiSetting dereference it, so neither may run
     * before it is set.
     */
    private AMap aMap;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption;
    /**
     * Static, so the last chosen point is shared by all instances and outlives this one; onCreate
     * uses it to restore the marker when the screen is opened again.
     */
    public static LatLng targetLatLng;
    private RecyclerView recyclerView;
    private Context context = this;
    private PoiAdapter adapter;
    /**
     * Created in bindDataAndSetListeners and used from the location callback, so a fix can only be
     * handled after that method has set it.
     */
    private GeocodeSearch geocodeSearch;

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public int getContentViewId() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        return R.layout.activity_map_location;
    }

    @Override
    public void initSetting(TitleBarConfig config) {
        config.enabled = true;
        config.title = "位置";
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void findViewIds() {
        mapView = (MapView) securityFindViewById(R.id.location_map_view);
        recyclerView = (RecyclerView) securityFindViewById(R.id.location_map_recycler_view);
    }

    @Override
    public void bindDataAndSetListeners() {
        // The application context is passed so the client does not hold this activity; the client
        // is released in onDestroy.
        locationClient = new AMapLocationClient(getApplicationContext());

        locationClient.setLocationListener(locationListener);

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Asks for the latest fix, allows cached locations, and sets the network request timeout
        // to 10000 ms.
        locationOption.setOnceLocationLatest(true);
        locationOption.setHttpTimeOut(10000);
        locationOption.setLocationCacheEnable(true);
        locationClient.setLocationOption(locationOption);

        // startLocation is posted to the global executor instead of being called here, so the
        // geocoder and list setup below do not wait on it.
        ThreadPools.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                locationClient.startLocation();
            }
        });

        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Only code 1000 is acted on; any other code, or an empty address list, leaves the
                // map where it is.
                if (i == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                            && geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Only the first match centers the map; the rest are only written to the
                        // debug log.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        targetLatLng = new LatLng(address.getLatLonPoint().getLatitude(), address.getLatLonPoint().getLongitude());
                        location();
                        for (GeocodeAddress addr : geocodeResult.getGeocodeAddressList()) {
                            if (Logger.debugEnabled) {
                                Logger.debug("address:" + addr.getFormatAddress());
                            }
                        }
                    }
                }
            }
        });

        adapter = new PoiAdapter(this, new ArrayList<PoiItem>());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(String msg) {
                // The adapter reports the clicked position as a string, so it is parsed back to an
                // index; for "3", the fourth place in the current list becomes the target.
                int index = Integer.parseInt(msg);
                LatLonPoint latLonPoint = adapter.getItem(index).getLatLonPoint();
                targetLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                location();
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    /**
     * A field initializer, so the listener exists before bindDataAndSetListeners registers it with
     * the client.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            if (location != null) {
                // A fix is used only with error code 0 and a non-null address, because the address
                // text drives the geocode query; otherwise the error is logged when debugging is
                // on.
                if (location.getErrorCode() == 0 && location.getAddress() != null) {
                    ThreadPools.getGlobalExecutor().post(new Task() {
                        @Override
                        public void run() {
                            // The marker is not placed at the fix's own coordinates. The map is
                            // centered on the point the address geocodes to, with the area code
                            // narrowing the lookup.
                            GeocodeQuery query = new GeocodeQuery(location.getAddress(), location.getAdCode());
                            geocodeSearch.getFromLocationNameAsyn(query);


                            // An empty keyword with three place types searches by category only,
                            // within the fix's city, on the first page of up to 10 results.
                            PoiSearch.Query query1 = new PoiSearch.Query("", "住宿服务|风景名胜|商务住宅", location.getCityCode());
                            query1.setPageNum(0);
                            query1.setPageSize(10);

                            final PoiSearch poiSearch = new PoiSearch(context, query1);
                            // The search is limited to a circle of radius 100000 around the raw
                            // fix coordinates.
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location.getLatitude(), location.getLongitude()), 100000));
                            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                                @Override
                                public void onPoiSearched(PoiResult poiResult, int i) {
                                    if (i == 1000) {
                                        if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                                            // Results are applied only if they answer this exact
                                            // query, so a reply to another search cannot overwrite
                                            // the list.
                                            if (poiResult.getQuery().equals(query1)) {// 是否是同一条
                                                List<PoiItem> poiItems = poiResult.getPois();// 取得搜索到的poiitems有分页数据
                                                List<SuggestionCity> suggestionCities = poiResult
                                                        .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息
                                                // A non-empty page replaces the whole list. When
                                                // nothing is found, suggested cities are only logged
                                                // and the list keeps its previous contents.
                                                if (poiItems != null && poiItems.size() > 0) {
                                                    adapter.setList(poiItems);
                                                    adapter.notifyDataSetChanged();

                                                } else if (suggestionCities != null
                                                        && suggestionCities.size() > 0) {
                                                    for (SuggestionCity sc : suggestionCities) {
                                                        if (Logger.debugEnabled) {
                                                            Logger.debug("on search city:" + sc.getCityName());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onPoiItemSearched(PoiItem poiItem, int i) {

                                }
                            });

                            poiSearch.searchPOIAsyn();

                        }
                    });
                } else {
                    if (Logger.debugEnabled) {
                        Logger.debug("location: AmapError location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                    }
                }
            }
        }
    };

    @Override
    public void setPart() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Relies on super.onCreate having assigned mapView through findViewIds; the map view gets
        // the saved bundle to restore its own state.
        mapView.onCreate(bundle);

        // If targetLatLng is still null, the map stays at its default view until a geocode result
        // or a list tap sets it.
        if (aMap == null) {
            aMap = mapView.getMap();
            if (targetLatLng != null) {
                location();
            }
        }

        initUiSetting();
    }

    public void initUiSetting() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setLogoPosition(2);
        uiSettings.setZoomControlsEnabled(false);
    }

    /**
     * Requires both aMap and targetLatLng to be set. Zoom 18 with zero tilt and zero bearing gives
     * a flat, north-up street-level view.
     */
    public void location() {
        CameraPosition cameraPosition = new CameraPosition(targetLatLng, 18, 0, 0);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Clearing before adding keeps exactly one marker on the map, at the newest target.
        aMap.clear();

        MarkerOptions markerOptions = new MarkerOptions().position(targetLatLng);
        aMap.addMarker(markerOptions);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees the location client before the map view is destroyed; this needs
        // bindDataAndSetListeners to have created the client.
        locationClient.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view add its own state to the bundle that onCreate later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
