/*
 * Shows the short image-saved toast for a WebActivity. SaveImageToCacheTask posts it to the main
 * executor after a save.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.widget.Toast
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringRes

class ShowToastTask(private val activity: WebActivity) : Task() {
    override fun run() {
        // The cast is to a nullable Activity, so a null context skips the toast. A non-null
        // context that is not an Activity would throw ClassCastException.
        val context = activity.getContext() as Activity?
        context?.let {
            Toast.makeText(
                context,
                activity.getString(StringRes.image_saved),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
