/*
 * Shows a fixed target location from the launching intent on an AMap map, marks the user's own
 * position from a single location fix, and offers route planning to the target plus a repost menu.
 * handleIntent reads the target and extras, findViewsId and loadDataAndBindListeners wire the
 * views and start the location client, and onCreate then attaches the map and moves the camera to
 * the target. Map lifecycle calls are forwarded only when both the map view and the target are
 * initialized. The camera-change listener and the location callback share userMarker, centerMarker
 * and currentZoom.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.utils.ViewAnimations
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import app.chat.view.AppNavigator

class MapViewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Routed through the companion's onLocationResult, which reaches the markers and client of
     * this instance.
     */
    private val locationListener = AMapLocationListener { location -> onLocationResult(this, location) }
    private lateinit var backIcon: ImageView
    private lateinit var moreIcon: ImageView
    private lateinit var titleText: TextView
    private lateinit var contentText: TextView
    private lateinit var mapView: MapView
    private lateinit var locationIcon: ImageView
    private lateinit var navigationIcon: ImageView
    private lateinit var bottomLayout: LinearLayout
    private lateinit var menuLayout: RelativeLayout
    private lateinit var menuListLayout: LinearLayout
    private lateinit var repostText: TextView
    private lateinit var locationClient: AMapLocationClient
    private var aMap: AMap? = null
    private var userMarker: Marker? = null
    private var centerMarker: Marker? = null
    /**
     * Timestamp of the last accepted menu toggle, shared by showMenu and hideMenu.
     */
    private var lastClickTime: Long = 0
    /**
     * Set only in handleIntent when both coordinates are non-zero; isMapReady checks it before any
     * map call.
     */
    private lateinit var targetLatLng: LatLng
    private var title: String? = null
    private var content: String? = null
    private lateinit var context: Context

    /**
     * Starting zoom, replaced by the intent's "zoom" extra; currentZoom then follows the camera.
     */
    private var zoom = 15f
    private var currentZoom = zoom

    /**
     * A null sessionId hides the more button, so repost is only reachable when one was passed.
     */
    private var sessionId: String? = null
    private var msgId: Long = 0

    override fun initSecondaryIfOvermuch() {
    }

    /**
     * Adds the target pin once, lazily; the anchor near the bottom puts the pin's tip on
     * targetLatLng. Clearing centerMarker to null makes the next call add it again.
     */
    private fun ensureCenterMarker() {
        if (centerMarker == null) {
            centerMarker = aMap!!.addMarker(
                MarkerOptions().position(targetLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(DrawableRes.icon_locate_center))
                    .anchor(0.5f, 0.86f)
            )
        }
    }

    override fun findViewsId() {
        backIcon = findViewById<View>(IdRes.map_view_icon_back) as ImageView
        moreIcon = findViewById<View>(IdRes.map_view_icon_more) as ImageView
        titleText = findViewById<View>(IdRes.map_view_text_title) as TextView
        contentText = findViewById<View>(IdRes.map_view_text_content) as TextView
        mapView = findViewById<View>(IdRes.map_view_map) as MapView
        locationIcon = findViewById<View>(IdRes.map_view_icon_location) as ImageView
        navigationIcon = findViewById<View>(IdRes.map_view_icon_navigation) as ImageView
        bottomLayout = findViewById<View>(IdRes.map_view_layout_bottom) as LinearLayout
        menuLayout = findViewById<View>(IdRes.map_view_layout_menu) as RelativeLayout
        repostText = findViewById<View>(IdRes.map_view_text_repost) as TextView
        menuListLayout = findViewById<View>(IdRes.map_view_layout_menu_list) as LinearLayout
    }

    // Ignores calls made within 300 ms of the last accepted one.
    private fun isClickAllowed(): Boolean {
        val now: Long = System.currentTimeMillis()
        // For example, calls at 1000 ms and 1250 ms: the second gives 250 < 300 and is refused
        // without moving lastClickTime.
        if (now - lastClickTime < 300) {
            return false
        }
        lastClickTime = now
        return true
    }

    private fun hideMenu() {
        if (!isClickAllowed()) {
            return
        }
        // The overlay stays visible until the 150 ms slide finishes, then is removed from layout
        // in onAnimationEnd.
        ViewAnimations.slideOutToRight(menuListLayout, 150, object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                menuLayout.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    private fun showMenu() {
        if (!isClickAllowed()) {
            return
        }
        // The overlay must be visible before the list slides in, or the animation would run on a
        // hidden view.
        menuLayout.visibility = View.VISIBLE
        ViewAnimations.slideInFromRight(menuListLayout, 150)
    }

    override fun getContentViewId(): Int {
        return LayoutRes.map_view_activity;
    }

    /**
     * Requires aMap to be set, so it is called from onCreate only after mapView.map was read.
     */
    private fun initUiSetting() {
        val uiSettings: UiSettings = aMap!!.uiSettings
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER)
        uiSettings.setScaleControlsEnabled(false)
        uiSettings.setZoomControlsEnabled(false)
        uiSettings.setRotateGesturesEnabled(false)
        uiSettings.setTiltGesturesEnabled(false)
        uiSettings.setMyLocationButtonEnabled(false)
        uiSettings.setGestureScaleByMapCenter(true)
        // A negative bottom margin pushes the logo below the visible bottom edge.
        uiSettings.setLogoBottomMargin(-50)
        // Each camera move re-adds the target pin if it is missing and records the zoom, which the
        // location and bottom-bar buttons later clamp.
        aMap!!.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {
                ensureCenterMarker()
                currentZoom = cameraPosition.zoom
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
            }
        })
    }

    /**
     * Returns true for a missing intent or a zero latitude or longitude, leaving targetLatLng
     * unset so isMapReady stays false; returns false only after the target is stored.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) {
            return true
        }
        zoom = intent.getFloatExtra("zoom", 15f)
        val lat = intent.getDoubleExtra("lat", 0.0)
        val lng = intent.getDoubleExtra("lng", 0.0)
        title = intent.getStringExtra("title")
        content = intent.getStringExtra("content")
        sessionId = intent.getStringExtra("sessionId")
        msgId = intent.getLongExtra("msgId", 0)
        // A coordinate of exactly 0.0 is treated the same as an absent extra, since getDoubleExtra
        // falls back to 0.0.
        if (lat == 0.0 || lng == 0.0) {
            return true
        }
        targetLatLng = LatLng(lat, lng)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        return false
    }

    override fun initSetting(setting: ToolbarConfig) {
        // context is used later by the repost action in onClick.
        context = this
        setting.title = getString(StringRes.title_location);
        setting.navigationIcon = NavigationIcon.NONE
    }

    override fun loadDataAndBindListeners() {
        toolbar.visibility = View.GONE
        backIcon.setOnClickListener(this)
        moreIcon.setOnClickListener(this)
        locationIcon.setOnClickListener(this)
        navigationIcon.setOnClickListener(this)
        bottomLayout.setOnClickListener(this)
        repostText.setOnClickListener(this)
        // Any touch on the overlay outside the list, handled by MenuOnTouchListener, closes the
        // menu.
        menuLayout.setOnTouchListener(MenuOnTouchListener(this))
        if (sessionId == null) {
            moreIcon.visibility = View.GONE
        }
        titleText.text = title
        contentText.text = content

        // Requests high-accuracy fixes with a 2000 ms HTTP timeout and no cached result; the
        // listener stops the client after the first fix with an address.
        locationClient = AMapLocationClient(this)
        locationClient.run {
            setLocationListener(locationListener)

            val locationOption = AMapLocationClientOption()
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            locationOption.setHttpTimeOut(2000L)
            locationOption.setLocationCacheEnable(false)
            locationClient.setLocationOption(locationOption)

            startLocation()

        }
    }

    /**
     * Shows a delivery hint only when the repost screen returns RESULT_OK for AT_SHARE; other
     * results go straight to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // AT_SHARE is the request code passed to shareMessage for the repost.
            if (requestCode == AT_SHARE) {
                showHint(getString(StringRes.deliver_success), true)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == IdRes.map_view_icon_back) {
            finish();
        } else if (id == IdRes.map_view_icon_more) {
            showMenu()
        } else if (id == IdRes.map_view_icon_location) {
            // Without a user marker, that is before any successful fix, the button shows an alert
            // instead of moving.
            if (userMarker != null) {
                // Clamps zoom to 13..17: 19 becomes 17, 10 becomes 13, 15 stays 15.
                currentZoom = Math.min(17f, Math.max(13f, currentZoom))
                val userPosition = userMarker!!.position
                aMap!!.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            userPosition,
                            currentZoom,
                            0f,
                            0f
                        )
                    )
                )
            } else {
                showAlertDialog(getString(StringRes.location_acquire_failed))
            }
        } else if (id == IdRes.map_view_icon_navigation) {
            // The labels double as keys: the clicked item string is compared with the same
            // resources to choose the route call.
            val dataList: MutableList<String?> = ArrayList()
            dataList.add(getString(StringRes.sys_gaode))
            dataList.add(getString(StringRes.sys_baidu))
            val listDialog = ListDialog(this, dataList)
            listDialog.setItemClickListener(ClickListener@{ item: String? ->
                if(item == "/out_side"){
                    return@ClickListener
                }
                listDialog.dismiss();
                // Route planning needs the user's position as the start point, so it stops here if
                // no fix has arrived yet.
                if (userMarker == null) {
                    showAlertDialog(getString(StringRes.no_location_error))
                    return@ClickListener;
                }
                if(item == getString(StringRes.sys_gaode)){
                    AppNavigator.openMapRouteFallback(this,userMarker!!.position.latitude,userMarker!!.position.longitude,getString(StringRes.my_location),targetLatLng.latitude,targetLatLng.longitude, getString(StringRes.map_route_prompt))
                }else if(item == getString(StringRes.sys_baidu)){
                    AppNavigator.openMapRoute(this,userMarker!!.position.latitude,userMarker!!.position.longitude,getString(StringRes.my_location),targetLatLng.latitude,targetLatLng.longitude, getString(StringRes.map_route_prompt))
                }

            })
            listDialog.show()
        } else if (id == IdRes.map_view_layout_bottom) {
            // Same 13..17 clamp as the location button, but centres on the target instead of the
            // user.
            currentZoom = Math.min(17f, Math.max(13f, currentZoom))

            aMap!!.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        targetLatLng, currentZoom,
                        0f, 0f
                    )
                )
            )
        } else if (id == IdRes.map_view_text_repost) {
            // Hides the menu directly, bypassing hideMenu's animation and the 300 ms gate.
            menuLayout.visibility = View.GONE
            AppNavigator.shareMessage(context, sessionId, msgId, AT_SHARE)
        }
    }

    /**
     * The map setup is skipped entirely when handleIntent left no target, since every step below
     * needs targetLatLng.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isMapReady()) {
            return
        }
        // Must run before mapView.map is read and before the other mapView lifecycle calls.
        mapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = mapView.map
        }
        initUiSetting()
        // Animates to the target at the intent zoom; the resulting camera change adds the target
        // pin.
        aMap!!.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(targetLatLng, zoom, 0f, 0f)
            )
        )
    }

    override fun onResume() {
        super.onResume()
        if (isMapReady()) {
            mapView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isMapReady()) {
            mapView.onPause()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isMapReady()) {
            mapView.onSaveInstanceState(outState)
        }
    }

    /**
     * Guards every mapView and target access, because either lateinit field may never be set if
     * the intent was rejected.
     */
    private fun isMapReady(): Boolean {
        return ::mapView.isInitialized && ::targetLatLng.isInitialized
    }

    override fun onDestroy() {
        super.onDestroy()
        // The location client is created only in loadDataAndBindListeners, so it may be
        // uninitialized here.
        if (::locationClient.isInitialized) {
            locationClient.onDestroy()
        }
        if (isMapReady()) {
            mapView.onDestroy()
        }
    }

    private class MenuOnTouchListener(private val activity: MapViewActivity) : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?): Boolean {
            activity.hideMenu()
            // Returning true consumes the touch so it does not pass through to the map underneath.
            return true
        }
    }

    companion object {
        const val AT_SHARE = 1

        /**
         * Acts only on a non-null result with errorCode 0 and a non-null address; other results
         * are ignored and the client keeps running.
         */
        private fun onLocationResult(activity: MapViewActivity, amapLocation: AMapLocation?) {
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    if (amapLocation.address != null) {
                        val userLatLng = LatLng(
                            amapLocation.latitude, amapLocation
                                .longitude
                        )
                        // Stores each accepted fix through the collection model.
                        YDApiClient.getModelManager().getCollectionModel().saveLastLocation(userLatLng)
                        if (activity.userMarker == null) {
                            // On the first fix the map is cleared, which also removes the target
                            // pin, so centerMarker is nulled and re-added after the user marker.
                            activity.aMap!!.clear()
                            activity.userMarker = activity.aMap!!.addMarker(
                                MarkerOptions().position(userLatLng)
                                    .icon(BitmapDescriptorFactory.fromResource(DrawableRes.icon_locate_user))
                                    .anchor(0.5f, 0.5f)
                            )
                            activity.centerMarker = null
                            activity.ensureCenterMarker()
                        }
                        if (Logger.DEBUG) {
                            Logger.debug("location success:$userLatLng")
                        }
                        val lastLatLng = activity.userMarker!!.position

                        // Only moves the user marker when the position differs; on the first fix
                        // it was just placed at userLatLng, so nothing changes.
                        if (lastLatLng == null || lastLatLng != userLatLng) {
                            activity.userMarker!!.position = userLatLng
                        }
                        // Stopping after the first accepted fix means the user marker is not
                        // updated again while the screen is open.
                        activity.locationClient.stopLocation()
                    }
                }
            }
        }
    }
}
