/*
 * Decides whether the current account is blacklisted. It asks the server at most once per expiry
 * window and otherwise reuses the last response, kept as JSON in shared preferences.
 * checkBlacklist runs one check at a time on a coroutine. Each outcome goes through postBanned or
 * postNotBanned, which set the shared YDCipherHttp.disabled flag and pass true or false to the
 * callback; a ban also posts a notification carrying the response.
 */
package im.xinda.youdu.sdk.model

import com.google.gson.Gson
import app.chat.helper.ClockUtil
import helper.CoroutineHelper
import app.chat.helper.SharedPrefs
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.BlacklistRequest
import im.xinda.youdu.sdk.item.BlacklistResponse
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.networktmp.APIService
import im.xinda.youdu.sdk.networktmp.RetrofitProvider
import im.xinda.youdu.sdk.networktmp.ServerConfig
import im.xinda.youdu.sdk.utils.TaskCallback
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class BlacklistChecker {

    private val blackListStore = SharedPrefs(YDApiClient.getContext(), "blackListTime")
    /**
     * True while a check is in flight; the finally block resets it so a thrown error cannot block
     * later checks.
     */
    private val checking = AtomicBoolean(false)

    fun checkBlacklist(callback: TaskCallback<Boolean>?) {
        // An overlapping call returns at once, and its callback is never invoked.
        if (!checking.compareAndSet(false, true)) {
            return
        }
        CoroutineHelper.launch(CoroutineHelper.scope(), a4.c0_2.b()) {
            try {
                val accountInfo = YDApiClient.getModelManager().ydAccountInfo
                // A buin of zero is reported as not banned without reading the cache or calling
                // the server.
                if (accountInfo.buin == 0) {
                    postNotBanned(callback)
                    return@launch
                }
                // the cached response is reused, while it was stored for this account, until the
                // last check time has expired
                val cacheOwned = blackListStore.getLong("BLLCB", -1) == accountInfo.buin.toLong()
                val lastTime = if (cacheOwned) blackListStore.getLong("BLLCT" + accountInfo.buin, -1) else -1
                val response = if (ClockUtil.isExpired(lastTime)) {
                    try {
                        val targetsMap = ServerConfig.getInstance().getServerMap()
                        // When no server map is loaded yet, Retrofit is initialized with the buin
                        // before the service is created.
                        if (targetsMap == null || targetsMap.isNullOrEmpty()) {
                            RetrofitProvider.initialize(accountInfo.buin.toString())
                        }
                        val service = APIService.create()
                        val params = BlacklistRequest
                            .create(YDApiClient.getContext(), accountInfo)!!
                        val fetched = service.queryInBlacklist(params)
                        // The response, its owning buin and the fetch time are stored together, so
                        // the next call can decide whether this cache applies to it.
                        blackListStore.putString("BLLCR", Gson().toJson(fetched))
                        blackListStore.putLong("BLLCB", accountInfo.buin.toLong())
                        blackListStore.putLong("BLLCT" + accountInfo.buin, System.currentTimeMillis())
                        fetched
                    } catch (e: Exception) {
                        Logger.error(e)
                        // Cancellation is rethrown so the coroutine can stop; any other failure
                        // falls back to the previously stored response.
                        if (e is CancellationException) throw e
                        loadCachedResponse()
                    }
                } else {
                    loadCachedResponse()
                }
                // A null response, meaning nothing cached or nothing parsed, counts as not banned.
                if (response != null && response.shouldBan()) {
                    postBanned(callback, response)
                } else {
                    postNotBanned(callback)
                }
            } finally {
                checking.set(false)
            }
        }
    }

    private fun loadCachedResponse(): BlacklistResponse? {
        return try {
            val json = blackListStore.getString("BLLCR", "")
            Gson().fromJson(json, BlacklistResponse::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures yield null rather than propagating.
            if (e is CancellationException) throw e
            null
        }
    }

    companion object {

        private fun postBanned(
            callback: TaskCallback<Boolean>?,
            response: BlacklistResponse
        ) {
            // The flag is set before the callback runs, so the callback already sees the new
            // state.
            YDCipherHttp.disabled.set(true)
            callback?.onFinished(true)
            NotificationCenter.post("sbd", response)
        }

        private fun postNotBanned(callback: TaskCallback<Boolean>?) {
            YDCipherHttp.disabled.set(false)
            callback?.onFinished(false)
        }
    }
}
