/*
 * Turns a map point into a list of nearby places, and runs keyword place searches, using AMap
 * geocode and POI services. searchPoiInfos stores the point and callback, passes any previous task
 * to OperationDispatcher.cancelTask, and submits a task that starts an async reverse geocode. The
 * listener installed in init turns that answer into a PoiInfo for the point itself. It then starts
 * a nearby POI search whose listener merges the results through toPoiInfos and reports the point
 * with the list. The listeners read the shared latlngPoint and callback fields when answers
 * arrive, and drop answers for an older point. searchLocation runs a separate keyword search with
 * no search bound.
 */
package im.xinda.youdu.sdk.presenter

import android.content.Context
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import im.xinda.youdu.sdk.item.PoiInfo
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask
import im.xinda.youdu.sdk.utils.TaskCallback

class LocationPresenter(var context: Context) {
    /**
     * Created once per presenter, so every reverse-geocode answer goes to the single listener
     * installed in init.
     */
    private val geocodeSearch: GeocodeSearch

    init {
        geocodeSearch = GeocodeSearch(context)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onGeocodeSearched(
                result: GeocodeResult?,
                rCode: Int
            ) {
            }

            // Runs when a reverse geocode started by searchPoiInfos finishes, and returns without
            // reporting if no point was ever requested.
            override fun onRegeocodeSearched(
                regeocodeResult: RegeocodeResult?,
                rCode: Int
            ) {
                // latlngPoint is read when the reverse-geocode answer arrives, and an answer whose
                // query point is no longer the newest requested point is ignored.
                if (latlngPoint == null) {
                    return
                }
                // An answer whose query point is present but not equal to the newest requested
                // point is stale and dropped; an answer without a query point is accepted.
                val queryPoint = regeocodeResult?.regeocodeQuery?.point
                if (queryPoint != null && queryPoint != latlngPoint) {
                    return
                }
                // Built from the stored point rather than from the result, so the reported place
                // carries the requested coordinates.
                val latLng = LatLng(
                    latlngPoint!!.latitude,
                    latlngPoint!!.longitude
                )
                val nowPoiInfo =
                    PoiInfo(latLng)
                // On a non-success code or a missing address, title and content stay as PoiInfo
                // set them, and the fallbacks below fill any empty or null value.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (regeocodeResult != null && regeocodeResult.regeocodeAddress != null) {
                        val info =
                            DisplayUtils.getRegeocodeAddressParts(
                                regeocodeResult.regeocodeAddress
                            )
                        nowPoiInfo.title = info.first
                        nowPoiInfo.content = info.second
                    }
                }
                if (StringUtils.isEmptyOrNull(nowPoiInfo.title)) {
                    nowPoiInfo.title = "[位置]"
                }
                if (StringUtils.isEmptyOrNull(nowPoiInfo.content)) {
                    nowPoiInfo.content = "未知位置"
                }
                // Starts a nearby search around latlngPoint with no keyword and no city code,
                // limited to the listed category names separated by |; nowPoiInfo is captured so
                // the POI listener can put it first.
                searchPoi(
                    "",
                    "自然地名|交通地名|住宿服务|风景名胜|商务住宅|火车站|过境口岸|港口码头|飞机场",
                    "",
                    object : PoiSearch.OnPoiSearchListener {
                        override fun onPoiSearched(
                            result: PoiResult?,
                            rCode: Int
                        ) {
                            // Stays null on an error code, a stale result, an empty list, or a
                            // null from toPoiInfos, and each of these leads to the single-entry
                            // fallback below.
                            var localSearchPois: List<PoiInfo>? = null
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                // Ignore results of an outdated search location
                                if (result != null && latlngPoint == result.query
                                        .location
                                ) {
                                    val pois =
                                        result.pois
                                    if (pois != null && pois.size > 0) {
                                        localSearchPois = toPoiInfos(
                                            nowPoiInfo,
                                            pois
                                        )
                                    }
                                }
                            }
                            if (localSearchPois == null) {
                                localSearchPois =
                                    listOf(
                                        nowPoiInfo
                                    )
                            }
                            // Reads callback and latlngPoint at answer time, so the most recently
                            // passed callback receives the result; with a null callback nothing is
                            // reported.
                            callback?.onFinished(
                                Pair<LatLonPoint, List<PoiInfo>>(
                                    latlngPoint!!,
                                    localSearchPois
                                )
                            )
                        }

                        override fun onPoiItemSearched(
                            result: PoiItem,
                            rCode: Int
                        ) {
                        }
                    })
            }
        })
    }

    /**
     * Shared between searchPoiInfos and both listeners; its initializer runs after init, which
     * does no harm because init only stores a listener that reads the field later.
     */
    var latlngPoint: LatLonPoint? = null
    var callback: TaskCallback<Pair<LatLonPoint, List<PoiInfo>>>? =
        null
    /**
     * The most recent task handed to OperationDispatcher; it is passed to cancelTask before a new
     * one replaces it.
     */
    private var task: OperationTask<Any?>? = null
    fun searchPoiInfos(
        latlngPoint: LatLonPoint,
        callback: TaskCallback<Pair<LatLonPoint, List<PoiInfo>>>?
    ) {
        // Stored before the task is submitted, so the listeners that fire later compare against
        // this call's point and report to this call's callback.
        this.callback = callback
        this.latlngPoint = latlngPoint

        if (task != null) {
            OperationDispatcher.cancelTask(task!!)
        }
        task = OperationTask {
            // Uses the point captured when the task was made, with a search radius of 200 and the
            // autonavi coordinate type; the block returns null to fit OperationTask<Any?>.
            val query = RegeocodeQuery(latlngPoint, 200f, "autonavi")
            geocodeSearch.getFromLocationAsyn(query)
            null
        }
        OperationDispatcher.submit(task!!)
    }

    private fun searchPoi(
        key: String,
        types: String,
        cityCode: String,
        obs: PoiSearch.OnPoiSearchListener?
    ) {
        // Without a listener no search is started, since its results would have nowhere to go.
        if (obs == null) {
            return
        }
        // Asks for the first page of up to 100 items, sorted by distance from latlngPoint and
        // limited to a search bound of radius 1000000 around it.
        val query = PoiSearch.Query(key, types, cityCode)
        query.pageNum = 0
        query.pageSize = 100
        query.location = latlngPoint
        query.setDistanceSort(true)

        val search = PoiSearch(context, query)
        val bound = PoiSearch.SearchBound(latlngPoint, 1000000)
        search.bound = bound
        search.setOnPoiSearchListener(obs)
        search.searchPOIAsyn()
    }

    private fun searchPoiUnbounded(
        key: String,
        types: String,
        cityCode: String,
        obs: PoiSearch.OnPoiSearchListener?
    ) {
        if (obs == null) {
            return
        }
        // Unlike searchPoi, no search bound is set, city limiting is off and items are not sorted
        // by distance; location is still latlngPoint.
        val query = PoiSearch.Query(key, types, cityCode)
        query.pageNum = 0
        query.pageSize = 100
        query.setCityLimit(false)
        query.setDistanceSort(false)
        query.location = latlngPoint
        val search = PoiSearch(context, query)
        search.setOnPoiSearchListener(obs)
        search.searchPOIAsyn()
    }

    /**
     * Returns null for a null or empty item list; otherwise returns a list that starts with
     * nowPoiInfo when it is given, followed by the converted items that pass the checks below.
     */
    fun toPoiInfos(
        nowPoiInfo: PoiInfo?,
        poiItems: List<PoiItem>?
    ): List<PoiInfo>? {
        if (poiItems == null || poiItems.isEmpty()) {
            return null
        }
        val poiInfos = ArrayList<PoiInfo>()
        if (nowPoiInfo != null) {
            poiInfos.add(nowPoiInfo)
        }
        // Example: with nowPoiInfo titled A, an item also titled A lies 15 m away and is skipped;
        // at 25 m it is kept, and it is also kept at any distance if its title differs.
        for (item in poiItems) {
            // Skip items that duplicate the current location
            if ((nowPoiInfo != null
                        && nowPoiInfo.title == item.title && AMapUtils
                    .calculateLineDistance(
                        nowPoiInfo.latLng, LatLng(
                            item.latLonPoint.latitude,
                            item.latLonPoint.longitude
                        )
                    ) < 20)
            ) {
                continue
            }
            val info =
                PoiInfo(
                    LatLng(
                        item.latLonPoint.latitude,
                        item.latLonPoint.longitude
                    ),
                    item.title,
                    DisplayUtils.getPoiAddress(item)
                )
            // Items whose converted PoiInfo reports isOk as false are left out, so the list can
            // end up holding only nowPoiInfo.
            if (!info.isOk) {
                continue
            }
            poiInfos.add(info)
        }
        return poiInfos
    }

    var keyWord: String? = null

    /**
     * An empty key still replaces keyWord but returns before searching, so the callback is never
     * called.
     */
    fun searchLocation(key: String, callback: TaskCallback<List<PoiInfo>>) {
        keyWord = key
        if (key.length == 0) {
            return
        }
        searchPoiUnbounded(key, "", "", object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                // Starts as an empty list, so an error code or a null result reports an empty
                // list; success with no items reports null; otherwise the converted items are
                // reported without a current-place entry.
                var pois: List<PoiInfo>? = ArrayList()
                if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                    val poiItems = result.pois
                    if (poiItems != null && poiItems.size > 0) {
                        pois = toPoiInfos(
                            null,
                            poiItems
                        )
                    } else {
                        pois = null
                    }
                }
                if (callback != null) {
                    pois.let {
                        callback.onFinished(pois)
                    }
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {
                TODO("Not yet implemented")
            }
        })
    }

}
