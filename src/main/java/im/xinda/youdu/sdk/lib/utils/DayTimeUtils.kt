/*
 * Date helpers for local calendar days: one formats epoch milliseconds as yyyy-MM-dd, the other
 * lists past midnights.
 */
package im.xinda.youdu.sdk.lib.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DayTimeUtils {

    fun formatTimestampToDate(timestamp: Long): String {
        val date = Date(timestamp)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Returns x midnights, newest first, starting with yesterday; x = 0 gives an empty list, and x
     * = 2 gives yesterday 00:00 and then the day before at 00:00.
     */
    fun getPastDaysMidnightTimestamps(x: Int, timeZone: TimeZone = TimeZone.getDefault()): List<Long> {
        if (x < 0) {
            throw IllegalArgumentException("x must be non-negative")
        }

        val calendar = Calendar.getInstance(timeZone)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val timestamps = mutableListOf<Long>()
        for (i in 1..x) {
            // The clone lets each step subtract i days from today's midnight, not from the
            // previous result.
            val tmp = calendar.clone() as Calendar
            tmp.add(Calendar.DAY_OF_YEAR, -i)
            timestamps.add(tmp.timeInMillis)
        }

        return timestamps
    }
}
