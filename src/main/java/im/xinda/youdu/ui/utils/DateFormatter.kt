/*
 * Formats a timestamp as yyyy-MM-dd HH:mm, using the device's default locale and time zone.
 */
package im.xinda.youdu.ui.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatter {
    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        // Ten-digit values are taken as seconds and multiplied by 1000, so 1700000000 becomes
        // 1700000000000; every other length is used as milliseconds.
        val ts = if (timestamp.toString().length == 10) timestamp * 1000 else timestamp
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        formatter.timeZone = TimeZone.getDefault() // 使用设备时区
        return formatter.format(Date(ts))
    }
}
