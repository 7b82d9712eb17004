/*
 * Lets the user pick a place on an AMap map, with a list of nearby or keyword-matched points of
 * interest below it, and send it with a map screenshot. The first usable device fix goes into
 * currentPoi, places centerMarker, moves the camera and starts a nearby search. Map touches and
 * the locate button set searchOnCameraIdle, so when the camera settles nowLatLng is updated and
 * the nearby search runs again. List taps move the camera to the chosen item. The send button
 * opens a screenshot that ScreenshotCallback finishes, reading sessionId, poiAdapter, nowLatLng
 * and zoomLevel from this activity.
 */
package im.xinda.youdu.ui.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.PoiInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.presenter.LocationPresenter;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.adapter.PoiListAdapter;
import im.xinda.youdu.ui.decorations.ListGroupDecoration;
import im.xinda.youdu.ui.observer.SoftKeyBoardListener;
import im.xinda.youdu.ui.widget.ColorGradButton;
import im.xinda.youdu.ui.widget.YDProgressbar;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class MapLocationActivity extends BaseActivity implements
        AMap.OnMapTouchListener, View.OnClickListener {

    public static final String ON_SEND_LOCATION_NOTIFICATION = "ON_SEND_LOCATION_NOTIFICATION";

    @Override
    public boolean handleIntent(Intent intent) {
        // Returns true when the caller passed no sessionId extra, and false otherwise.
        sessionId = intent.getStringExtra("sessionId");

        return sessionId == null;
    }

    public void onScrollEnd() {
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.search_location);
        config.navigationIcon = BaseActivity.NavigationIcon.BACK;
    }

    @Override
    public int getContentViewId() {
        return R.layout.test_location;
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void findViewsId() {
        mapView = (MapView) findViewById(R.id.map);
        searchView = findViewById(R.id.search);
        searchView.setIconified(true);
        poiRecyclerView = (RecyclerView) findViewById(R.id.listview);
        locateButton = (ImageView) findViewById(R.id.btn_locate);
        mapActionButton = (ImageView) findViewById(R.id.map_action);
        loadingBar = (YDProgressbar) findViewById(R.id.loading_bar);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        upperMapContainer = (RelativeLayout) findViewById(R.id.upperMapContainer);
        listContainer = (RelativeLayout) findViewById(R.id.listContainer);
        // Usable height is the display height in pixels minus 48; for example 1920 gives 1872.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 48;

        // 地图和列表各占一半高度
        ViewGroup.LayoutParams upperMapContainerParams = upperMapContainer.getLayoutParams();//地图占上半部分
        upperMapContainerParams = upperMapContainer.getLayoutParams();
        // With screenHeight 1872, 1872 * 2 / 4 = 936, so the map and the list start at equal
        // heights.
        upperMapContainerParams.height = screenHeight * 2 / 4;
        upperMapContainer.setLayoutParams(upperMapContainerParams);

        ViewGroup.LayoutParams listContainerParams = listContainer.getLayoutParams();//列表占下半部分
        listContainerParams = listContainer.getLayoutParams();
        listContainerParams.height = screenHeight * 2 / 4;
        listContainer.setLayoutParams(listContainerParams);
    }

    private RecyclerView poiRecyclerView;
    private LinearLayout emptyView;

    private RelativeLayout upperMapContainer;
    private RelativeLayout listContainer;

    private ImageView locateButton;
    private ImageView mapActionButton;

    /**
     * Assigned only in onCreateOptionsMenu; updateSendButton reads it, so the menu must exist
     * before that runs.
     */
    private ColorGradButton sendButton;
    private SearchView searchView;
    private YDProgressbar loadingBar;

    @Override
    public void onClick(View view) {
        // The locate button acts only when both the map center and the device fix are known and
        // differ. switchTo(-1) then returns to the fix and asks for a nearby search once the
        // camera stops.
        int id = view.getId();
        if (id == R.id.btn_locate) {
            if (nowLatLng != null && currentPoi.getLatLng() != null && !nowLatLng.equals(currentPoi.getLatLng())) {
                switchTo(-1);
            }
        } else if (id == R.id.map_action) {
        }
    }

    /**
     * Starts a single high-accuracy location request, builds the list with its scroll handling,
     * and wires the locate button and the keyword search box.
     */
    @Override
    public void loadDataAndBindListeners() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);

        //初始化定位参数
        aMapLocationClientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // Gives up on a network location request after 2000 ms.
        aMapLocationClientOption.setHttpTimeOut(2000);

        // With the location cache disabled, the client does not hand back an earlier stored
        // position as the fix.
        aMapLocationClientOption.setLocationCacheEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(aMapLocationClientOption);
        //启动定位
        mLocationClient.startLocation();

        // The adapter starts empty; the item click passes the position as a string, which
        // onPoiItemClicked parses.
        poiAdapter = new PoiListAdapter(this, new ArrayList<>());
        poiAdapter.setOnItemClickListener(position -> onPoiItemClicked(position));
        poiRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        poiRecyclerView.addItemDecoration(new ListGroupDecoration());
        poiRecyclerView.setAdapter(poiAdapter);

        poiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Logger.info("onScrollStateChanged:SCROLL_STATE_IDLE" + newState);
                        break;
                    // 用户拖动列表
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Only a finger drag marks the scroll as user-driven; onScrolled consumes
                        // this flag.
                        userScrolledList = true;
                        Logger.info("onScrollStateChanged:SCROLL_STATE_TOUCH_SCROLL" + newState);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Logger.info("onScrollStateChanged:SCROLL_STATE_FLING" + newState);
                        break;
                }
                // An offset of 0 means the list is scrolled to its very top.
                float positionOffset = recyclerView.computeVerticalScrollOffset();
                // 列表静止在顶部时收起列表
                if (mapExpanded && RecyclerView.SCROLL_STATE_IDLE == newState && 0 == positionOffset) {
                    switchUporDownMapView(false);
                }

                // Any change of scroll state closes the soft keyboard.
                DisplayUtils.hideKeyboard(MapLocationActivity.this, recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float positionOffset = recyclerView.computeVerticalScrollOffset();
                Logger.info("onScrolled computeVerticalScrollOffset" + positionOffset);
                // The first onScrolled after a drag decides the height: at offset 0 the list
                // collapses, and past 0 it grows. Each branch clears userScrolledList, so one drag
                // switches the height at most once.
                if (positionOffset <= 0 && userScrolledList) {
                    //滑动过程中收起键盘
                    DisplayUtils.hideKeyboard(MapLocationActivity.this, recyclerView);
                    userScrolledList = false;
                    if (mapExpanded) {
                        switchUporDownMapView(false);//列表被拉到最上面时收起
                    }
                }
                if (userScrolledList && positionOffset > 0) {
                    if (!mapExpanded) {
                        switchUporDownMapView(true);
                    }
                    userScrolledList = false;
                }

            }
        });

        locateButton.setOnClickListener(this);
        mapActionButton.setOnClickListener(this);
        locationPresenter = new LocationPresenter(this);

        // The SearchView's inner text field, watched directly so that each keystroke starts a
        // search.
        EditText textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        // 搜索关键词变化时更新poi列表
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LatLonPoint point = nowLatLng == null ? null : new LatLonPoint(nowLatLng.latitude, nowLatLng.longitude);
                String keyword = s.toString();
                // Empty text drops the keyword highlight and falls back to a nearby search around
                // nowLatLng.
                if (StringUtils.isEmptyOrNull(keyword)) {
                    //不填搜索关键词，搜索附近的Poi
                    poiAdapter.setItems(null);
                    poiAdapter.setKeyword(null);
                    searchNearbyPois();
                } else {
                    // The loading bar stays visible until applyResults hides it for a matching
                    // response.
                    loadingBar.setVisibility(View.VISIBLE);
                    // Keyword results that still match the search text are applied as they arrive
                    // and the first one is selected.
                    // They skip the 5 m check that onPoiSearched uses.
                    locationPresenter.searchLocation(keyword, new TaskCallback() {
                        public void applyResults(List result) {
                            loadingBar.setVisibility(View.GONE);
                            poiAdapter.setKeyword(keyword);
                            poiAdapter.setItems(result);
                            // Selecting index 0 enables sending as soon as any result exists.
                            poiAdapter.setSelectedPosition(0);
                            updateSendButton();
                            updateEmptyState();
                        }

                        @Override
                        public void onFinished(Object result) {
                            // Stale responses are dropped. If the user types "ca" then "caf", a
                            // late answer for "ca" no longer equals the field text and is ignored.
                            if (!keyword.equals(textView.getText().toString())) {
                                return;
                            }
                            applyResults((List) result);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //监听键盘
        SoftKeyBoardListener.attach(this, keyboardListener);

    }

    //键盘的监听
    private SoftKeyBoardListener.OnSoftKeyBoardChangeListener keyboardListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        // Showing the keyboard over an empty search box brings the list back to half height,
        // unless a list drag set userScrolledList. The flag is cleared either way.
        @Override
        public void onKeyboardShown(int height) {
            EditText searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            if (mapExpanded && searchTextView.getText().length() <= 0 && !userScrolledList) {
                switchUporDownMapView(false);
                Logger.info("键盘隐藏 searchTextView : " + searchTextView.getText().length());
            }
            userScrolledList = false;
        }

        // Hiding the keyboard grows the list to three quarters if it is not there already.
        @Override
        public void onKeyboardHidden(int height) {
            if (!mapExpanded) {
                switchUporDownMapView(true);
            }
        }
    };

    private LocationPresenter locationPresenter;
    /**
     * Package-private so ScreenshotCallback can read the selected item.
     */
    PoiListAdapter poiAdapter;

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Only a fix with error code 0 and a non-null address is used. Any other result only
        // refreshes the empty view, which then still shows that location is unavailable.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0 && amapLocation.getAddress() != null) {
                    LatLng locatedLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // currentPoi holds the device fix, while nowLatLng tracks the map center; the
                    // two differ once the user moves the map.
                    currentPoi.setLatLng(locatedLatLng);
                    Pair<String, String> tuple = DisplayUtils.getLocationAddress(amapLocation);
                    currentPoi.setTitle(tuple.first);
                    currentPoi.setContent(tuple.second);
                    if (Logger.DEBUG) {
                        Logger.debug("location success:" + currentPoi.getLatLng().toString() + ","
                                + tuple.first + "," + tuple.second);
                    }
                    // 定位到的第一个点 添加Marker
                    if (centerMarker == null) {
                        //添加图标
                        centerMarker = aMap.addMarker(new MarkerOptions()
                                .position(locatedLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.amap_pickup))
                                .anchor(0.5f, 0.5f));//图片相对于经纬度点 的位置 0.5f 中间点

                        // The first fix both places the marker and recenters the camera at the
                        // current zoomLevel.
                        nowLatLng = locatedLatLng;
                        location();
                    } else {
                        // On a later fix the camera follows only while followingLocation is set;
                        // otherwise only the marker moves.
                        if (followingLocation) {
                            nowLatLng = locatedLatLng;
                            animateCameraTo(locatedLatLng);
                        } else {
                            moveMarkerTo(locatedLatLng);
                        }
                    }

                    // The stored center is what onCreate uses as the starting map position on the
                    // next launch.
                    YDApiClient.INSTANCE.getModelManager().getCollectionModel().saveLastLocation(nowLatLng);
                    // Updates stop after the first usable fix; startLocation is called only in
                    // loadDataAndBindListeners, or in onResume while no fix has arrived.
                    mLocationClient.stopLocation();

                    // Refreshing the send button needs sendButton to have been created by the
                    // options menu.
                    updateSendButton();
                    searchNearbyPois();
                } else {
                    updateEmptyState();
                }
            }
        }
    };

    /**
     * Collapses an expanded list before moving the camera to the tapped item.
     */
    private void onPoiItemClicked(String position) {
        int currentPosition = Integer.parseInt(position);
        if (mapExpanded) switchUporDownMapView(false);
        switchTo(currentPosition);
    }

    /**
     * point is the center used for the request. If the map has since moved more than 5 m from it,
     * a non-null result is discarded; a dragged 30 m map drops it. A null list skips the distance
     * check and empties the adapter.
     */
    private void onPoiSearched(LatLonPoint point, kotlin.Pair<LatLonPoint, List<PoiInfo>> poisPair) {

        //怕搜索完成时已经移动了地图了，如果此时地图的坐标离请求时的坐标超过5米，直接丢弃结果
        if (poisPair.getSecond() != null && AMapUtils.calculateLineDistance(nowLatLng,
                new LatLng(point.getLatitude(), point.getLongitude())) > 5) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
        poiAdapter.setItems(poisPair.getSecond());
        poiAdapter.setSelectedPosition(0);
        updateSendButton();
        updateEmptyState();
    }

    private MarkerCameraCallback markerCallback =
            new MarkerCameraCallback();

    /**
     * Whether the camera animation ends or is cancelled, the marker is put back on the target
     * coordinate. This undoes the screen-pixel pinning in animateCameraTo.
     */
    class MarkerCameraCallback implements AMap.CancelableCallback {

        /**
         * Set by animateCameraTo just before each animation; the single shared instance always
         * holds the latest target.
         */
        LatLng target;

        public void setTarget(LatLng t) {
            target = t;
        }

        @Override
        public void onCancel() {
            if (centerMarker != null && target != null) {
                centerMarker.setPosition(target);
            }
        }

        @Override
        public void onFinish() {
            if (centerMarker != null && target != null) {
                centerMarker.setPosition(target);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if (mLocationClient != null) {
            // Releases the location client and its local service.
            mLocationClient.onDestroy();
        }
        // MapView needs each lifecycle event forwarded from the activity.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // A new client is built only if onPause destroyed the old one, loadDataAndBindListeners
        // has already set the options, and no usable fix exists yet.
        if (mLocationClient == null && aMapLocationClientOption != null && !currentPoi.isOk()) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(mLocationListener);
            mLocationClient.setLocationOption(aMapLocationClientOption);
            mLocationClient.startLocation();
        }

        // Following resumes, so a fix arriving after resume recenters the camera.
        followingLocation = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Destroys the location client; onResume creates a new one while no fix has arrived.
        deactivate();

        // Cleared while paused so that a fix does not move the camera.
        followingLocation = false;
    }

    /**
     * Moves the camera to nowLatLng at zoomLevel.
     */
    public void location() {
        animateCameraAndAddMarkerIfNeeded();
    }

    public AMapLocationClient mLocationClient = null;        //定位客户端（高德）
    public AMapLocationClientOption aMapLocationClientOption;         //定位参数（高德）

    /**
     * The map center, written by fixes, camera-change-finish events and switchAddress; nearby
     * searches are made around it.
     */
    public LatLng nowLatLng;

    /**
     * While true, a new fix moves the camera; touches, switchAddress and onPause clear it.
     */
    private boolean followingLocation = true;
    /**
     * Set by a map touch or the locate button, and consumed by the next camera-change-finish,
     * which then searches nearby.
     */
    private boolean searchOnCameraIdle = false;

    /**
     * The device fix. It has no coordinate until the first usable fix, and isOk gates searching
     * and resuming location.
     */
    private PoiInfo currentPoi = new PoiInfo(null, "", "");

    private AMap aMap;
    private Projection projection;
    private Marker centerMarker;
    private MapView mapView;

    /**
     * True when either point is unknown or they lie under 5 m apart; for example, 3 m gives the
     * plain locate icon.
     */
    public boolean isMyLocation() {
        return nowLatLng == null || currentPoi.getLatLng() == null ||
                AMapUtils.calculateLineDistance(nowLatLng, currentPoi.getLatLng()) < 5;
    }

    /**
     * Updates the marker only when its position actually changes.
     */
    private void moveMarkerTo(LatLng latLng) {
        if (centerMarker != null) {
            LatLng current = centerMarker.getPosition();
            if (current == null || !current.equals(latLng)) {
                centerMarker.setPosition(latLng);
            }
        }
    }

    String sessionId;

    /**
     * Follows the camera zoom, is clamped to 13..17 by switchAddress, and is sent along with the
     * location.
     */
    float zoomLevel = 15;

    /**
     * Blocks repeated sends until ScreenshotCallback clears it.
     */
    boolean screenshotInProgress = false;

    /**
     * True while the list sits at three quarters of the height and the map is shrunk.
     */
    private boolean mapExpanded = false;

    private boolean userScrolledList = false;

    private int statusCode = 0;

    /**
     * aMap.clear removes the map's overlays, centerMarker among them, before capture. The bitmap
     * arrives in ScreenshotCallback.
     */
    private void takeMapScreenshot(View view) {

        if (screenshotInProgress) {
            return;
        }
        screenshotInProgress = true;
        aMap.clear();
        aMap.getMapScreenShot(new ScreenshotCallback(this));
    }

    /**
     * Skipped when the first listed item is within 10 m of nowLatLng; with it 7 m away, the
     * current list stays. Otherwise the list is cleared, a spinner is shown and sending is
     * disabled until results come back.
     */
    private void searchNearbyPois() {

        //如果没有移动过太远，则不重刷重试
        if (poiAdapter.getItemCount() > 0 &&
                AMapUtils.calculateLineDistance(nowLatLng,
                        poiAdapter.getItem(0).getLatLng()) < 10) {
            return;
        }

        poiAdapter.setItems(null);
        poiAdapter.setSelectedPosition(0);
        poiAdapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        updateSendButton();


        // Without a device fix no request is made, and the empty view reports that location is
        // unavailable.
        if (!currentPoi.isOk()) {
            loadingBar.setVisibility(View.GONE);
            updateSendButton();
            updateEmptyState();
            return;
        }

        // The request point is captured so that onPoiSearched can measure how far the map moved
        // meanwhile.
        LatLonPoint point = new LatLonPoint(nowLatLng.latitude, nowLatLng.longitude);
        locationPresenter.searchPoiInfos(point,
                poisPair -> onPoiSearched(point, poisPair));

    }

    /**
     * There are three states: no fix, a fix with no items, and items present. With no items and no
     * keyword, the empty view keeps its existing text.
     */
    private void updateEmptyState() {
        if (!currentPoi.isOk()) {
            emptyView.setVisibility(View.VISIBLE);
            TextView textView = emptyView.findViewById(R.id.text);
            textView.setText(getString(R.string.place_holder_location_not_available));
        } else if (poiAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmptyOrNull(poiAdapter.getKeyword())) {
                TextView textView = emptyView.findViewById(R.id.text);
                textView.setText(getString(R.string.no_matching_search));
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void animateCameraTo(LatLng latLng) {
        if (projection == null) {
            projection = aMap.getProjection();
        }
        // The marker is pinned at its current screen pixel, so it holds still while the map slides
        // under it. MarkerCameraCallback then places it on the target after the 1000 ms animation.
        if (centerMarker != null && projection != null) {
            LatLng markerLocation = centerMarker.getPosition();
            Point screenPosition = aMap.getProjection().toScreenLocation(markerLocation);
            centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        }

        markerCallback.setTarget(latLng);
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, markerCallback);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle must reach MapView before getMap is used.
        mapView.onCreate(bundle);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        initUiSetting();

        // Starts from the last saved center, if any, before a fresh fix arrives.
        if (nowLatLng == null) {
            nowLatLng = YDApiClient.INSTANCE.getModelManager().getCollectionModel().getLastLocation();
        }

        if (nowLatLng != null) {
            location();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    /**
     * Turns off rotation, tilt, the zoom buttons and the built-in location button. Pinch zoom
     * works around the center, so the centered point stays put.
     */
    public void initUiSetting() {
        UiSettings settings = aMap.getUiSettings();
        settings.setLogoPosition(0);
        settings.setScaleControlsEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(false);//隐藏默认的定位按钮
        settings.setGestureScaleByMapCenter(true);

        settings.setLogoBottomMargin(-50);

        aMap.setOnMapTouchListener(this);//设置触摸地图的监听,监听手势
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
            }

            // Records the settled center and zoom and refreshes the locate icon. A search
            // requested by a touch or the locate button runs now, and userScrolledList is set so
            // the next onScrolled can switch the list height. The request is then cleared.
            public void onCameraChangeFinish(CameraPosition position) {
                nowLatLng = position.target;
                zoomLevel = position.zoom;
                updateLocationButton();
                if (searchOnCameraIdle) {
                    userScrolledList = true;
                    searchNearbyPois();
                }

                searchOnCameraIdle = false;

            }
        });
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        followingLocation = false;
        searchOnCameraIdle = true;
    }

    public void animateCameraAndAddMarkerIfNeeded() {
        // The camera goes to nowLatLng at zoomLevel with zero tilt and bearing.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(nowLatLng, zoomLevel, 0, 0)));
    }

    /**
     * Clamps the zoom to 13..17, so 18 becomes 17 and 10 becomes 13, then flies there without
     * following fixes.
     */
    public void switchAddress(LatLng latLng) {
        nowLatLng = latLng;
        if (zoomLevel < 13) zoomLevel = 13;
        if (zoomLevel > 17) zoomLevel = 17;
        followingLocation = false;
        animateCameraAndAddMarkerIfNeeded();
    }

    /**
     * -1 means the device fix; any other value is a list index that becomes the selection.
     */
    public void switchTo(int position) {
        if (position != -1) {
            poiAdapter.setSelectedPosition(position);
            switchAddress(poiAdapter.getItem(position).getLatLng());
        } else {
            // 镜头停下后重新搜索附近的Poi
            searchOnCameraIdle = true;
            switchAddress(currentPoi.getLatLng());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.location_done, menu);
        MenuItem item = menu.findItem(R.id.menu_done);
        View view = item.getActionView();
        sendButton = (ColorGradButton) view.findViewById(R.id.value);
        // Stays disabled until updateSendButton finds a valid selection; a click starts the
        // screenshot and send.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(view1 -> takeMapScreenshot(view1));
        return super.onCreateOptionsMenu(menu);
    }


    public boolean canSend() {
        // True only for an index inside the list; index 0 with an empty list gives false.
        return poiAdapter.getSelectedPosition() >= 0 && poiAdapter.getSelectedPosition() < poiAdapter.getItemCount();
    }

    public void updateSendButton() {
        sendButton.setEnabled(canSend());
    }

    public void updateLocationButton() {
        locateButton.setImageResource(isMyLocation() ? R.drawable.ico_map_location : R.drawable.ico_map_location_select);
    }

    public void deactivate() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Set to null so that onResume knows to build a new client.
        mLocationClient = null;
    }

    //切换map上下视图位置的动画(改变地图下面视图高)
    public void switchUporDownMapView(boolean isUp) {
        if (isUp && mapExpanded) {
            Logger.info("键盘隐藏 高度 : isUp && isUpView");
            return;
        }
        if (!isUp && !mapExpanded) {
            Logger.info("键盘隐藏 高度 : !isUp && !isUpView");
            return;
        }
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 48;
        ValueAnimator animator;
        if (isUp) {
            mapExpanded = true;
            animator = ValueAnimator.ofInt(screenHeight / 2, screenHeight * 3 / 4);
        } else {
            mapExpanded = false;
            animator = ValueAnimator.ofInt(screenHeight * 3 / 4, screenHeight / 2);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTop = (Integer) animation.getAnimatedValue();

                if (isUp) {
                    ViewGroup.LayoutParams params = upperMapContainer.getLayoutParams();//地图
                    params = upperMapContainer.getLayoutParams();
                    if (newTop == screenHeight * 3 / 4 || newTop == screenHeight / 2) {
                        params.height = screenHeight - newTop + 20;
                    } else {
                        params.height = screenHeight - newTop + 20;
                    }
                    upperMapContainer.setLayoutParams(params);

                } else {
                    ViewGroup.LayoutParams params = upperMapContainer.getLayoutParams();//地图
                    params = upperMapContainer.getLayoutParams();
                    params.height = screenHeight / 2;

                    upperMapContainer.setLayoutParams(params);
                }

                //列表高度跟随动画值
                ViewGroup.LayoutParams listContainerParams = listContainer.getLayoutParams();//列表
                listContainerParams = listContainer.getLayoutParams();
                listContainerParams.height = newTop;
                listContainer.setLayoutParams(listContainerParams);
            }
        });
        animator.setDuration(200);
        animator.start();
    }
}
