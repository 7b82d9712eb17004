/*
 * Stores one location fix with its source type, time, coordinates, accuracy and optional address
 * parts, and turns it into a fastjson object for callers. toJsonObject reads all fields at call
 * time, so every field should be set before calling it. The companion's create maps an integer
 * code back to a Type.
 */
package im.xinda.youdu.sdk.item

import com.alibaba.fastjson.JSONObject
import im.xinda.youdu.sdk.lib.utils.StringUtils

class LocationInfo {
    var type = Type.Fail
    var time: Long = 0

    var latitude = 0.0

    var longitude = 0.0
    var accuracy = 0f

    var country: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var streetNum: String? = null
    var cityCode: String? = null
    var adCode: String? = null

    var address: String? = null

    /**
     * Each constant carries the integer written as the JSON type field. create never returns Fake,
     * and getTypeName gives Fake the failure label.
     */
    enum class Type(var value: Int) {
        Fail(0),
        GPS(1),
        LastTime(2),
        Cache(4),
        WIFI(5),
        Station(6),
        Offline(8),
        Fake(4132)
    }

    private fun getTypeName(type: Type): String {
        // Fail and Fake both reach the else branch and get the failure label.
        return when (type) {
            Type.GPS -> "GPS定位"
            Type.LastTime -> "前次定位"
            Type.Cache -> "缓存定位"
            Type.WIFI -> "Wifi定位"
            Type.Station -> "基站定位"
            Type.Offline -> "离线定位"
            else -> "定位失败"
        }
    }

    /**
     * Coordinates, timestamp, type code, type label and accuracy are always written. Each address
     * field gets a key only when isEmptyOrNull is false for it, so missing parts leave no key.
     */
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        json["longitude"] = longitude
        json["latitude"] = latitude

        json["timestamp"] = time
        json["type"] = type.value
        json["typeName"] = getTypeName(type)
        json["accuracy"] = accuracy

        if (!StringUtils.isEmptyOrNull(country)) json["country"] = country
        if (!StringUtils.isEmptyOrNull(province)) json["province"] = province
        if (!StringUtils.isEmptyOrNull(city)) json["city"] = city
        if (!StringUtils.isEmptyOrNull(district)) json["district"] = district
        if (!StringUtils.isEmptyOrNull(street)) json["street"] = street
        if (!StringUtils.isEmptyOrNull(streetNum)) json["streetNum"] = streetNum
        if (!StringUtils.isEmptyOrNull(cityCode)) json["cityCode"] = cityCode
        if (!StringUtils.isEmptyOrNull(adCode)) json["adCode"] = adCode
        if (!StringUtils.isEmptyOrNull(address)) json["address"] = address

        return json
    }

    companion object {
        /**
         * Any code not listed, including 0 and Fake's 4132, gives Fail; for example create(5)
         * gives WIFI and create(3) gives Fail.
         */
        fun create(value: Int): Type {
            return when (value) {
                1 -> Type.GPS
                2 -> Type.LastTime
                4 -> Type.Cache
                5 -> Type.WIFI
                6 -> Type.Station
                8 -> Type.Offline
                else -> Type.Fail
            }
        }
    }
}
