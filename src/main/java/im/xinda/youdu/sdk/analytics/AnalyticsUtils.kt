package im.xinda.youdu.sdk.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Pair
import com.alibaba.fastjson.JSONObject
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.FileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The analytics log files, one a day under the account's analytics folder, and the device facts
 * the events carry.
 */
object AnalyticsUtils {
    private fun dayFilePath(daysAgo: Int): String {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(System.currentTimeMillis() - daysAgo * 86400000L))
        return FileUtils.getAnalyticsFilePath() + "/" + day + ".log"
    }

    @JvmStatic
    fun getTodayFilePath(): String = dayFilePath(0)

    @JvmStatic
    fun getYesterdayFilePath(): String = dayFilePath(1)

    @JvmStatic
    fun getFilePathTwoDaysAgo(): String = dayFilePath(2)

    @JvmStatic
    fun getFilePathThreeDaysAgo(): String = dayFilePath(3)

    /**
     * Appends one event to today's file as a line of JSON.
     */
    @JvmStatic
    fun appendAnalyticsLog(params: List<Pair<String, String>>) {
        val json = JSONObject()
        params.forEach { json[it.first] = it.second }
        val file = File(getTodayFilePath())
        file.parentFile?.mkdirs()
        file.appendText(json.toJSONString() + "\n")
    }

    /**
     * The kind of mobile data network in use, as TelephonyManager numbers it (0: none known).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int =
        (YDApiClient.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.subtype ?: 0

    @JvmStatic
    fun getCpuBitness(context: Context): String = if (Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()) "64" else "32"

    @JvmStatic
    fun generateUuid(): String = UUID.randomUUID().toString()
}
