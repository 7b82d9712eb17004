/*
 * Reads SMS rows from the content provider once the permission flow calls refresh with request
 * code 4. The query runs on the global executor and the result is posted to the main executor
 * through SmsDispatchTask. In mode -1 the loader polls for recent inbox messages and uses the
 * companion's lastSmsId, shared by all loaders, to avoid reporting the same newest message twice.
 * In any other mode, mode is the starting row in date-descending order and since is the lower date
 * bound.
 */
package app.chat.view

import im.xinda.youdu.R.string as StringRes
import android.net.Uri
import im.xinda.youdu.sdk.item.SmsInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.activities.BaseActivity

internal class SmsLoader(private var activity: BaseActivity, val callbackId: Int, val mode: Int, private val limit: Int,
                         private val since: Long, private val keyword: String?, val listener: SmsImpl?) : PermissionHelper.PermissionCallback() {
    private var projection: Array<String>
    /**
     * Set only in init, so the polling window stays anchored to when this loader was created.
     */
    private var lastCheckTime: Long = 0L

    override fun getActivity(): BaseActivity = activity

    override fun showHint(requestCode: Int) {
        if (activity.isFinishing) {
            return
        }
        activity.showHint(ResourceUtils.getFormattedString(StringRes.permissionHint), false)
    }

    override fun refresh(requestCode: Int, continueFlag: Boolean) {
        // Only request code 4 starts a query; other codes do nothing.
        when (requestCode) {
            4 -> TaskManager.getGlobalExecutor().post(object : Task() {
                override fun run() {
                    val list = queryMessages(mode)
                    // An empty result is dropped in polling mode but is still delivered in other
                    // modes, so list callers always hear back unless listener is null.
                    if ((list.isEmpty() && mode == -1) || null == listener) {
                        return
                    }
                    if (mode == -1) {
                        // The list is sorted newest first, so list[0] is the latest message; if
                        // its id matches the stored one, this poll found nothing new.
                        val last = getLastSmsId()
                        if (last == list[0].id) {
                            return
                        }
                        setLastSmsId(list[0].id)
                    }
                    // Delivery happens on the main executor, while the query itself stays off it.
                    TaskManager.getMainExecutor().post(SmsDispatchTask(this@SmsLoader, list))
                }
            })
        }
    }

    // Mode -1 polls the inbox for messages of the last 30 seconds.
    private fun buildSelection(): String {
        val builder = StringBuilder()
        if (mode == -1) {
            // For example, a lastCheckTime of 1,000,000 ms selects rows dated after 970,000.
            builder.append("type = 1 and date > " + (lastCheckTime - (1000 * 30)))
        } else {
            builder.append("date > " + since)
        }
        if (!StringUtils.isEmptyOrNull(keyword)) {
            // The single ? is bound in queryMessages to the keyword after
            // DisplayUtils.toLikeKeyword, with backslash as the LIKE escape.
            builder.append(" and body like ? escape '\\' ")
        }
        return builder.toString()
    }

    /**
     * Starts at row 0 for -1, otherwise at row position, and reads rows until they run out or
     * limit is reached. For example, position 20 with limit 10 yields rows 20 to 29. The do-while
     * adds one row before checking limit, so even a limit of 0 returns one row.
     */
    private fun queryMessages(position: Int): List<SmsInfo> {
        val results = arrayListOf<SmsInfo>()
        val cursor = activity.contentResolver.query(Uri.parse("content://sms/"), projection, buildSelection(),
                if (!StringUtils.isEmptyOrNull(keyword)) arrayOf(DisplayUtils.toLikeKeyword(keyword!!)) else null, "date DESC")
        // A null cursor gives an empty list.
        if (cursor == null) {
            return results
        }
        // moveToPosition fails when position is past the last row, which also leaves the list
        // empty.
        if (cursor.moveToPosition(if (position == -1) 0 else position)) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("_id"))
                val address = cursor.getString(cursor.getColumnIndex("address"))
                val body = cursor.getString(cursor.getColumnIndex("body"))
                val date = cursor.getLong(cursor.getColumnIndex("date"))
                val read = cursor.getInt(cursor.getColumnIndex("read"))

                results.add(SmsInfo().also {
                    it.content = body
                    it.id = id
                    it.address = address
                    it.time = date
                    it.isRead = read == 1
                })
            } while (cursor.moveToNext() && results.size < limit)
        }
        cursor.close()
        return results
    }

    init {
        projection = arrayOf("_id", "address", "body", "date", "read")
        lastCheckTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Starts at -1, so the first message found by any loader's poll is reported.
         */
        private var lastSmsId = -1

        fun getLastSmsId(): Int = lastSmsId

        fun setLastSmsId(id: Int) {
            lastSmsId = id
        }
    }
}
