/*
 * Declares what the host app supplies to the SDK: the Application, an app name, the current
 * activity, and an error code presenter.
 */
package im.xinda.youdu.sdk.impl

import android.app.Activity
import android.app.Application
import im.xinda.youdu.sdk.presenter.ErrorCodePresentListener
import im.xinda.youdu.sdk.utils.TaskCallback

interface YouduAppImpl {

    fun currentActivity(): Activity?

    val context: Application

    val appName: String

    fun currentActivityWithCallback(callback: TaskCallback<Activity>)

    fun clearActivityCallBack(callback: TaskCallback<Activity>)

    fun errorCodePresenter(): ErrorCodePresentListener
}
