/*
 * Counts VoIP call events (invites, agrees, connects) in a local record keyed by buin and gid, and
 * uploads them in encrypted form; it also fetches pending analytics items from the server,
 * forwards each to a second service and reports which ones went through. The record methods and
 * flushVoIPAnalytics all go through the repository's runLocked. Each of them gets the current
 * record and returns it unchanged or as an updated copy. syncAnalytics throttles itself with two
 * timestamps held in preferences, "alb" and "alr".
 */
package im.xinda.youdu.sdk.model

import android.os.Build
import im.xinda.youdu.sdk.datastructure.tables.VoIPAnalytics
import im.xinda.youdu.sdk.entity.ReportAnalyticsUploadedRequest
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.network.apiservice.FixDomainService
import im.xinda.youdu.sdk.network.apiservice.YouduApiService
import im.xinda.youdu.sdk.room.analytics.AppDatabase
import im.xinda.youdu.sdk.utils.AesGcmUtils
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.PreferenceStore
import im.xinda.youdu.sdk.utils.CoroutineUtils.launch
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import voip.VoIPAnalyticsRepository
import java.util.LinkedList
import kotlin.random.Random

object AnalyticsManager {
    private val apiService = YouduApiService.getService()
    private val fixDomainService = FixDomainService.getService()
    /**
     * Built on first use of the object; the `!!` throws during initialization if
     * YDApiClient.context is still null.
     */
    private val analyticsDao = run {
        val app = YDApiClient.context
        val database = AppDatabase.getDatabase(app!!)
        VoIPAnalyticsRepository(dao = database.getVoIPAnalyticsDao())
    }
    private val preferences = PreferenceStore(YDApiClient.context, "spfna")
    /**
     * Writes one newline-terminated line per non-zero counter, and all lines share the same time
     * and device fields. For example, invite 2 and connect 1 give an avc_invite line and an
     * avc_connect line. It returns null when all three counters are zero, so the caller skips the
     * upload.
     */
    private fun buildAnalyticsBytes(analytics: VoIPAnalytics) : ByteArray? {
        val apiClient = YDApiClient
        val context = apiClient.context
        val accountInfo = apiClient.modelManager.ydAccountInfo
        val packageInfo = context!!.packageManager.getPackageInfo(context.packageName, 0)

        val builder = StringBuilder()
        val currentTimeMills = System.currentTimeMillis()
        val arch = Build.SUPPORTED_ABIS.joinToString()
        val deviceId = DeviceUtils.getDeviceId(context)
        if (analytics.inviteCount > 0) {
            val info = "os=Android&arch=$arch&version=${packageInfo.versionName}&buin=${accountInfo.buin}&id=${deviceId}&time=${currentTimeMills}&tag=avc_invite&count=${analytics.inviteCount}"
            builder.append(info)
            builder.append("\n")
        }
        if (analytics.agreeCount > 0) {
            val info = "os=Android&arch=$arch&version=${packageInfo.versionName}&buin=${accountInfo.buin}&id=${deviceId}&time=${currentTimeMills}&tag=avc_agree&count=${analytics.agreeCount}"
            builder.append(info)
            builder.append("\n")
        }
        if (analytics.connectCount > 0) {
            val info = "os=Android&arch=$arch&version=${packageInfo.versionName}&buin=${accountInfo.buin}&id=${deviceId}&time=${currentTimeMills}&tag=avc_connect&count=${analytics.connectCount}"
            builder.append(info)
            builder.append("\n")
        }
        if (builder.isEmpty()) return null
        return AesGcmUtils.encrypt(builder.toString())
    }

    /**
     * -15min~15min
     */
    private fun randomJitter() : Int {
        // The upper bound of nextInt is exclusive, so the +1 makes the range run from -900000 to
        // 900000 ms inclusive.
        return Random.nextInt(-15 * 60 * 1000, 15 * 60 * 1000 + 1)
    }

    private fun isOlderThanHalfHour(time: Long) : Boolean{
        // Strictly greater than 1,800,000 ms.
        return System.currentTimeMillis() - time > 30 * 60 * 1000
    }

    fun syncAnalytics() {
        // If either gid or buin is missing, nothing is launched.
        val gid = YDLoginModel.getInstance().accountInfo?.gid ?: return
        val buin = YDLoginModel.getInstance().accountInfo?.buin ?: return
        launch(Dispatchers.IO) {
            val alb = preferences.getLong("alb", -1)
            // The default of -1 means never set. A positive value less than a day old stops the
            // sync.
            if (alb > 0) {
                if (!DateUtils.isOlderThanOneDay(alb)) {
                    return@launch
                }
            }
            val alr = preferences.getLong("alr", -1)
            // "alr" is stored as now plus jitter, so after a code 1 or 2 the next attempt waits
            // between 15 and 45 minutes.
            if (alr > 0 && !isOlderThanHalfHour(alr)) {
                return@launch
            }
            val result = apiService.downloadAnalyticsData("$gid", "mobile")
            // Codes 1 and 2 set "alr", and codes 3 and 4 set "alb", which the check above then
            // holds for a day. Only code 0 continues. Any other code, or a null status, ends the
            // run without writing anything.
            when(result.status?.code) {
                1, 2 -> {
                    preferences.putLong("alr", System.currentTimeMillis() + randomJitter())
                    return@launch
                }
                3, 4 -> {
                    preferences.putLong("alb", System.currentTimeMillis())
                    return@launch
                }
                0 -> {
                    // all valid
                }
                else -> return@launch
            }
            // Each item that has both reqId and data is uploaded concurrently in its own async. A
            // failure yields null and does not cancel the others.
            val reportList = LinkedList<Deferred<String?>>()
            result.data?.forEach {
                if (it?.reqId != null && it?.data != null) {
                    val deferred = async(Dispatchers.IO) {
                        try {
                            fixDomainService.uploadAnalytics(it.reqId!!, buin, "2", it.data!!.toRequestBody("text/plain".toMediaType()))
                            it.reqId
                        } catch (e: Exception) {
                            null
                        }
                    }
                    reportList.add(deferred)
                }
            }
            val reportedList = LinkedList<String>()
            // Waits in submission order and keeps only the reqIds whose upload did not throw.
            reportList.forEach {
                it.await() ?.let { reportedAnalytics ->
                    reportedList.add(reportedAnalytics)
                }
            }
            // The server is told only about uploaded ids. No call is made when there were no items
            // or when every upload failed.
            if (reportedList.isNotEmpty()) {
                apiService.reportAnalyticsUploaded(ReportAnalyticsUploadedRequest(reportedList.toTypedArray()))
            }
        }
    }

    fun flushVoIPAnalytics() = launch(Dispatchers.IO){
        // Does nothing when logged out, so no record is touched.
        if (!YDLoginModel.getInstance().isLogin()) {
            return@launch
        }
        val apiClient = YDApiClient
        val ydAccountInfo = apiClient.modelManager.ydAccountInfo
        analyticsDao.runLocked(buin = ydAccountInfo.buin, gid = ydAccountInfo.gid) {
            // Less than 30 minutes since the last flush returns the record unchanged, and the
            // counters keep accumulating.
            if (System.currentTimeMillis() - it.timeMills < 30 * 60 * 1000) {
                return@runLocked it
            }
            val restrictResult = apiService.analyticsRestrict()
            // Any code other than 0, including a null status, leaves the counters for a later
            // flush.
            if (restrictResult.status?.code != 0) {
                return@runLocked it
            }
            // With all counters zero nothing is sent and timeMills is not advanced.
            val bytes = buildAnalyticsBytes(it) ?: return@runLocked it
            apiService.uploadVoIPAna(bytes.toRequestBody("application/octet-stream".toMediaType()), ydAccountInfo.gid)
            // The counters are reset and timeMills moved forward only after uploadVoIPAna returns.
            // If it throws, this copy is never returned.
            return@runLocked it.copy(inviteCount = 0, agreeCount = 0, connectCount = 0, timeMills = System.currentTimeMillis())
        }
    }

    /**
     * Increments one counter through the same runLocked call that flushVoIPAnalytics uses. Nothing
     * is counted when logged out.
     */
    fun recordAgree() = launch(Dispatchers.IO) {
        if (!YDLoginModel.getInstance().isLogin()) {
            return@launch
        }
        val apiClient = YDApiClient
        val ydAccountInfo = apiClient.modelManager.ydAccountInfo
        analyticsDao.runLocked(buin = ydAccountInfo.buin, gid = ydAccountInfo.gid) {
            return@runLocked it.copy(agreeCount = it.agreeCount + 1)
        }
    }

    /**
     * Same pattern as recordAgree, for connectCount.
     */
    fun recordConnect() = launch(Dispatchers.IO) {
        if (!YDLoginModel.getInstance().isLogin()) {
            return@launch
        }
        val apiClient = YDApiClient
        val ydAccountInfo = apiClient.modelManager.ydAccountInfo
        analyticsDao.runLocked(buin = ydAccountInfo.buin, gid = ydAccountInfo.gid) {
            return@runLocked it.copy(connectCount = it.connectCount + 1)
        }
    }

    /**
     * Same pattern as recordAgree, for inviteCount.
     */
    fun recordInvite() = launch(Dispatchers.IO) {
        if (!YDLoginModel.getInstance().isLogin()) {
            return@launch
        }
        val apiClient = YDApiClient
        val ydAccountInfo = apiClient.modelManager.ydAccountInfo
        analyticsDao.runLocked(buin = ydAccountInfo.buin, gid = ydAccountInfo.gid) {
            return@runLocked it.copy(inviteCount = it.inviteCount + 1)
        }
    }
}
