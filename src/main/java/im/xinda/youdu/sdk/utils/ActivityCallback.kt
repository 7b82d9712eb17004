/*
 * Passes a result on to a TaskCallback only while both the callback and its Activity are still
 * reachable through weak references and the Activity is not finishing.
 */
package im.xinda.youdu.sdk.utils

import android.app.Activity

import java.lang.ref.WeakReference

class ActivityCallback<T> constructor(base: Activity, callback: TaskCallback<T>) {

    var task: WeakReference<TaskCallback<T>>

    var context: WeakReference<Activity>

    init {
        task = WeakReference(callback)
        context = WeakReference(base)
    }

    fun onFinished(t: T) {
        val callback = task.get() ?: return
        val activity: Activity = context.get() ?: return
        if (activity.isFinishing) {
            return
        }
        callback.onFinished(t)
    }
}
