package app.location

import android.Manifest
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import app.chat.view.PermissionHelper
import app.chat.view.SmsLoader
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.ui.activities.BaseActivity

/**
 * Watches the SMS provider for the web pages' SMS bridge. A change reports the newest received
 * message (onNewSms); fetchSms reads a page of messages (onSms). Both read through SmsLoader once
 * the SMS permission is granted, so the context must be a BaseActivity.
 */
class SmsObserver(private val context: Context?, handler: Handler, private val listener: SmsImpl) :
    ContentObserver(handler) {

    fun register() {
        context?.contentResolver?.registerContentObserver(Uri.parse("content://sms/"), true, this)
    }

    fun unregister() {
        context?.contentResolver?.unregisterContentObserver(this)
    }

    override fun onChange(selfChange: Boolean) {
        load(-1, -1, 1, 0L, null)
    }

    fun fetchSms(requestId: Int, index: Int, count: Int, lowerTime: Long, key: String?) {
        load(requestId, index, count, lowerTime, key)
    }

    private fun load(requestId: Int, mode: Int, limit: Int, since: Long, keyword: String?) {
        val activity = context as? BaseActivity ?: return
        PermissionHelper.requestPermissions(
            SmsLoader(activity, requestId, mode, limit, since, keyword, listener),
            arrayOf(Manifest.permission.READ_SMS), 4
        )
    }
}
