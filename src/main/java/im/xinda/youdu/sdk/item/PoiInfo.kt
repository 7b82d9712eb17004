/*
 * Pairs an optional LatLng with title and content; isOk reports a non-null latLng.
 */
package im.xinda.youdu.sdk.item

import com.amap.api.maps.model.LatLng

class PoiInfo(var latLng: LatLng?, var title: String = "", var content: String = "") {
    val isOk: Boolean
        get() = latLng != null
}
