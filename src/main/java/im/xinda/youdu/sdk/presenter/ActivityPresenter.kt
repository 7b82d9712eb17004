/*
 * Starts DefaultActivity in this app's package as a main-action intent, with flags that open a new
 * task and reset that task if needed.
 */
package im.xinda.youdu.sdk.presenter

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object ActivityPresenter {

    fun wakeupForPush(context: Context) {
        Intent(Intent.ACTION_MAIN).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            component = ComponentName(
                context.packageName,
                "im.xinda.youdu.ui.activities.DefaultActivity"
            )
        }.run(context::startActivity)
    }

}
