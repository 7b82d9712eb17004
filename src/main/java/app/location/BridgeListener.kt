package app.location

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.LocationInfo

/**
 * Locates the device for the web pages' location bridge. The callback gets the location's error
 * code (0 on success, or LocationInfo.Type.Fake's value for a mock location when detectMock is on)
 * with the location.
 */
object BridgeListener {

    @JvmStatic
    val instance: BridgeListener
        get() = this

    private var client: AMapLocationClient? = null

    /**
     * continuous false stops after the first result; true keeps reporting until stop or reset.
     */
    fun requestLocation(callback: (Pair<Int?, LocationInfo>) -> Unit, continuous: Boolean, detectMock: Boolean) {
        stop()
        reset()
        val c = AMapLocationClient(YDApiClient.getContext())
        c.setLocationOption(AMapLocationClientOption().setOnceLocation(!continuous).setNeedAddress(true))
        c.setLocationListener { location ->
            val info = toLocationInfo(location)
            val code = if (detectMock && location.isMock) LocationInfo.Type.Fake.value else location.errorCode
            callback(Pair(code, info))
        }
        client = c
        c.startLocation()
    }

    fun stop() {
        client?.stopLocation()
    }

    /**
     * Stops and drops the client, so the next request starts a new one.
     */
    fun reset() {
        client?.onDestroy()
        client = null
    }

    private fun toLocationInfo(location: AMapLocation): LocationInfo {
        val info = LocationInfo()
        if (location.errorCode != 0) {
            return info
        }
        info.type = LocationInfo.create(location.locationType)
        info.time = location.time
        info.latitude = location.latitude
        info.longitude = location.longitude
        info.accuracy = location.accuracy
        info.country = location.country
        info.province = location.province
        info.city = location.city
        info.district = location.district
        info.street = location.street
        info.streetNum = location.streetNum
        info.cityCode = location.cityCode
        info.adCode = location.adCode
        info.address = location.address
        return info
    }
}
