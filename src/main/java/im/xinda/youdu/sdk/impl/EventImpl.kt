/*
 * Declares callbacks the host app implements for account and media events, such as mobile binding,
 * kickout, password prompts, login failures and data wipe results. YDApiClient keeps one instance,
 * which may be null.
 */
package im.xinda.youdu.sdk.impl

import android.app.Activity
import im.xinda.youdu.sdk.item.WipeInfo
import java.util.ArrayList

interface EventImpl {

    fun onBindMobile(activity: Activity, failInfo: String?)

    fun onChangePsw()

    fun onShowKickout(activity: Activity, tip: String)

    fun onCreatePassword()

    fun onEnterPassword()

    fun onNewAvatarDownloaded(gid: String)

    fun onPlayAudioFailure(fileName: String)

    /**
     * Kotlin callers may omit title, which then defaults to an empty string.
     */
    fun showLoginFailedMessage(errorCode: Int, failInfo: String?, title: String = "")

    fun onInitStaticString()

    fun onWipeData(failureIds: ArrayList<WipeInfo>?)
}
