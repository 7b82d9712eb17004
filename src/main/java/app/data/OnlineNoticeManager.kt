/*
 * Tracks the ids of users marked for online notices. The list is held in memory and mirrored as a
 * JSON array string in the account's prefStore under a fixed key. The constructor loads the list
 * from that cache, so getOnlineNoticeUsers works at once. fetchUserList asks the server for the
 * list at a given version, and updateWatch adds or removes one id. Neither changes the stored
 * list; only setOnlineNoticeUsers replaces it and writes it back.
 */
package app.data

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import im.xinda.youdu.sdk.model.HttpRequester
import im.xinda.youdu.sdk.model.YDHttpCallback
import im.xinda.youdu.sdk.model.YDHttpResponse
import im.xinda.youdu.sdk.model.YDURL

internal class OnlineNoticeManager(private val dataManager: AccountDataManager) {
    private val cache = dataManager.prefStore
    private val cacheKey = "kOnlineAttentionKey"
    private lateinit var onlineNoticeUsers: List<Long>

    init {
        loadFromCache()
    }

    /**
     * Sends the ids wrapped as {"req":{"gids":[...]}} to the add or remove endpoint. The post
     * result is cast to Boolean, matching what BooleanCallback returns: true on success and false
     * on failure.
     */
    private fun postWatchChange(userList: List<Long>, isAdd: Boolean): Boolean {
        val body = JSONObject()
        body["gids"] = userList

        val data = JSONObject()
        data["req"] = body

        return HttpRequester.post(if (isAdd) YDURL.Watch.UserAdd else YDURL.Watch.UserRemove, data.toJSONString(), BooleanCallback()) as Boolean
    }

    fun getOnlineNoticeUsers(): List<Long> {
        return onlineNoticeUsers
    }

    // A broken cache entry is reset to an empty list.
    fun loadFromCache() {
        // A null parse result also ends as an empty list through the elvis below.
        val userList: List<Long>? = try {
            JSON.parseArray(cache.getString(cacheKey), Long::class.java)
        } catch (ex: Exception) {
            cache.putString(cacheKey, "[]")
            null
        }
        onlineNoticeUsers = userList ?: ArrayList(0)
    }

    /**
     * Expects {"rsp":{"gids":[...]}}. If rsp or gids is missing, the call throws instead of
     * returning an empty list.
     */
    fun parseGids(resp: JSONObject): List<Long> {
        val json = resp.getJSONObject("rsp")
        val jsonUsers = json.getJSONArray("gids")
        return JSON.parseArray(jsonUsers.toJSONString(), Long::class.java)
    }

    /**
     * Returns null when the request fails or the response has no JSON body. The version is sent as
     * {"req":{"version":...}}.
     */
    fun fetchUserList(version: Long): List<Long>? {

        val body = JSONObject()
        body["version"] = version

        val data = JSONObject()
        data["req"] = body

        return HttpRequester.post(YDURL.Watch.UserGet, data.toJSONString(), object : YDHttpCallback<List<Long>?> {
            override fun onFailure(result: YDHttpResponse): List<Long>? {
                return null
            }

            override fun onSuccess(result: YDHttpResponse): List<Long>? {
                val resp = result.json
                resp?.let {
                    return parseGids(resp)
                }
                return null
            }
        }) as List<Long>?
    }

    fun updateWatch(id: Long, isAdd: Boolean): Boolean {
        return postWatchChange(listOf(id), isAdd)
    }

    fun setOnlineNoticeUsers(gidList: List<Long>) {
        onlineNoticeUsers = gidList
        // For example, [12, 34] is stored as "[12, 34]", which loadFromCache reads back as a JSON
        // array.
        cache.putString(cacheKey, gidList.toString())
    }

    private class BooleanCallback : YDHttpCallback<Boolean> {

        override fun onSuccess(result: YDHttpResponse): Boolean {
            return true
        }

        override fun onFailure(result: YDHttpResponse): Boolean {
            return false
        }
    }
}
