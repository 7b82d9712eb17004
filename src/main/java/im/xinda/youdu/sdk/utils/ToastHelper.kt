/*
 * Shows Android toasts on the main thread from a string resource or plain text, cancelling any
 * still-referenced previous toast so only the latest stays on screen.
 */
package im.xinda.youdu.sdk.utils

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import im.xinda.youdu.sdk.impl.YDApiClient
import java.lang.ref.WeakReference

object ToastHelper {
    /**
     * Weak, so it never keeps a toast from being collected; get() then returns null and the cancel
     * step is skipped.
     */
    var lastToast: WeakReference<Toast>? = null

    fun showResourceToast(messageId: Int, duration: Int = Toast.LENGTH_LONG) {
        CoroutineUtils.launch(Dispatchers.Main) {
            val context = YDApiClient.context
            val toast = Toast.makeText(context, context.getString(messageId), duration)
            lastToast?.get()?.cancel()
            lastToast = WeakReference(toast)
            toast.show()
        }
    }

    fun showToast(message: String, duration: Int = Toast.LENGTH_LONG) {
        CoroutineUtils.launch(Dispatchers.Main) {
            val toast = Toast.makeText(YDApiClient.context, message, duration)
            lastToast?.get()?.cancel()
            lastToast = WeakReference(toast)
            toast.show()
        }
    }
}
