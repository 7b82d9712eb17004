/*
 * Application class that tracks activity lifecycles to know which activity is resumed and whether
 * the app is in the foreground. It also shows account dialogs when named notifications arrive.
 * Start and stop events change a counter that switches ApiWrapper's foreground flag, while resume
 * and pause events keep a weak reference to the current activity. The notification handlers use
 * that reference to host the dialog, and they do nothing when no activity is resumed.
 */
package im.xinda.youdu

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.chat.view.AppNavigator
import dagger.hilt.android.HiltAndroidApp
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.BlacklistResponse
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.model.AnalyticsManager
import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.model.BlacklistManager
import im.xinda.youdu.sdk.model.NetworkConfig
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.ui.activities.VoIPCallingActivity
import im.xinda.youdu.ui.widget.compose.showBindMobileDialog
import im.xinda.youdu.ui.widget.compose.showBlacklistDialog
import java.lang.ref.WeakReference

@HiltAndroidApp
class YouduApplication : Hilt_YouduApplication(), Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so a finished activity is not kept alive by this field.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * Keyed by the activity's hashCode; an entry lives from onActivityCreated until
     * onActivityDestroyed.
     */
    private val activityRefs: MutableMap<Int, WeakReference<Activity>> = mutableMapOf()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun getCurrentResumeActivity(): Activity? {
        return currentActivityRef?.get()
    }

    /**
     * Number of activities started but not yet stopped; any value above zero means the app is in
     * the foreground.
     */
    private var startedCount = 0

    override fun isAppForeground(): Boolean {
        return startedCount > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRefs[activity.hashCode()] = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityRefs.remove(activity.hashCode())
    }

    override fun onActivityPaused(activity: Activity) {
        // Without this check, a newer activity that resumed before this one paused would be
        // cleared.
        if (currentActivityRef?.get() == activity) {
            currentActivityRef = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        AnalyticsManager.flushVoIPAnalytics()
        // Post-increment means the check sees the old value, so only the change from 0 to 1
        // reports foreground.
        if (startedCount++ == 0) {
            ApiWrapper.getInstance().setAppOnForeground(true)
        }

        // While a call event is pending, each activity start opens the calling screen again.
        VoipSessionManager.getCallingEvent()?.let {
            activity.startActivity(Intent(activity, VoIPCallingActivity::class.java))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement means stopping the last started activity takes the count from 1 to 0 and
        // reports background.
        if (--startedCount == 0) {
            ApiWrapper.getInstance().setAppOnForeground(false)
        }
    }

    override fun onCreate() {
        super.onCreate()
        NotificationCenter.scanHandlers(this)
        // Registered with itself, so the lifecycle overrides take effect only from this point on.
        registerActivityLifecycleCallbacks(this)
    }

    private fun showBlacklistMessage(
        response: BlacklistResponse?,
        application: YouduApplication,
        activity: Activity,
        info: RcaInfo?
    ) {
        // A title and message from the response take priority; otherwise localized strings are
        // used, with the account buin and the info name as format arguments.
        val title = (response?.data?.title ?: application.getString(R.string.blacklist_title))
        val name = info?.name ?: ""
        val buin = YDApiClient.getModelManager().ydAccountInfo.buin.toString()
        val message =
            response?.data?.message ?: application.getString(R.string.blacklist_content, buin, name)

        // On confirm, the user is logged out and the compose view is removed, but only if the
        // decor view is a ViewGroup.
        showBlacklistDialog(activity, title, message) {
            YDLoginModel.getInstance().logout()
            ((activity.window.decorView as? ViewGroup)?.let {
                it.removeView(it.findViewById<View>(R.id.activity_decor_compose_view))
            })

        }
    }

    @NotificationHandler(name = "onLogoutResult")
    private fun onLogout(result: Int) {
        // Marks the network online, logs out of the VPN model, then navigates away; the result is
        // not read.
        NetworkConfig.setOnline(true)
        YDApiClient.getModelManager().vpnModel.vpnLogout()
        AppNavigator.logout(this)
    }

    @NotificationHandler(name = "sbmd")
    private fun showBindMobileDialog(result: BlacklistResponse?) {
        currentActivityRef?.get()
            ?.let { activity ->
                var dismiss: (() -> Unit)? = null
                // onRequestCode returns null when the request succeeds and a localized failure
                // message otherwise.
                dismiss = showBindMobileDialog(
                    activity,
                    onRequestCode = {
                        if (BlacklistManager.requestVerificationCode(it)) null
                        else getString(R.string.bind_mobile_code_failed)
                    },
                    onBindClick = { code, mobile, _ ->
                        if (BlacklistManager.bindMobile(
                                mobile, code
                            )
                        ) {
                            // The dialog stays open when bindMobile fails.
                            dismiss?.invoke()
                        }
                    }
                )
            }
    }

    @NotificationHandler(name = "sbd")
    private fun showBlacklistDialog(response: BlacklistResponse?) {
        // The activity is captured now and used later, when the info callback runs.
        currentActivityRef?.get()?.let { activity ->
            YDApiClient.getModelManager().orgModel.getRcaInfo(
                UserInfo.getEntId(YDApiClient.getModelManager().ydAccountInfo.gid), true
            ) { info: RcaInfo? ->
                showBlacklistMessage(response, this, activity, info)
            }
        }
    }
}
