/*
 * Handles a location result for the web page, made of a code and an optional LocationInfo. Codes
 * 12 and 13 can first prompt the user to open location settings. A Fake code can show a
 * mock-location warning when detectMock is on. Both prompts share one asked flag, so once either
 * dialog has been shown, later results skip both.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.R.string as StringRes
import java.util.concurrent.atomic.AtomicBoolean

class WebActivityLocationCallback(private val fromSetting: Boolean, private val asked: AtomicBoolean, private val activity: WebActivity) : TaskCallback<Pair<Int?, LocationInfo?>> {

    override fun onFinished(result: Pair<Int?, LocationInfo?>?) {
        handleLocationResult(result)
    }

    fun handleLocationResult(locationResult: Pair<Int?, LocationInfo?>?) {
        // Codes 13 and 12 lead to the GPS settings prompt when fromSetting is false.
        if (locationResult != null && locationResult.first != null && (locationResult.first == 13 || locationResult.first == 12)) {
            // With fromSetting true, these codes fall through, and the page gets whatever
            // LocationInfo came with them.
            if (!fromSetting) {
                if (!asked.get()) {
                    activity.showConfirmDialog(LanguageUtil.getAppName() + "要求使用你的地理位置，请在位置设置中打开GPS和无线网络，是否允许", { buttonName -> handleLocationDialogButton(activity, buttonName) }, "去设置", "取消")
                    asked.set(true)
                    // Returns without answering the page. The dialog handler then either answers
                    // it with null or opens location settings with request code 8.
                    return
                } else {
                    // Once asked is set, the same codes answer the page with null straight away.
                    activity.ydWebImpl?.onLocationResult(activity.currentWebView, null)
                    return
                }
            }
        }

        // 模拟位置
        if (activity.detectMock && locationResult != null && locationResult.first != null && locationResult.first == LocationInfo.Type.Fake.value) {
            // The alert appears only when no prompt has been shown yet. Either way, execution
            // continues and the page still gets the LocationInfo below.
            if (!asked.get()) {
                activity.showAlertDialog(activity.getString(StringRes.fake_location_title), activity.getString(StringRes.fake_location_message), activity.getString(StringRes.fake_location_confirm), { userInput -> finishOnConfirm(activity, userInput) }, activity.getString(StringRes.fake_location_cancel))
                asked.set(true)
            }
        }

        activity.ydWebImpl?.onLocationResult(activity.currentWebView, locationResult?.second)
    }

    companion object {

        private fun handleLocationDialogButton(activity: WebActivity, buttonName: String) {
            // The pressed label is compared, ignoring case, with the settings label passed to
            // showConfirmDialog.
            if (buttonName.equals("去设置", ignoreCase = true)) {
                AppNavigator.openLocationSettings((activity.getContext() as Activity), 8)
            } else {
                activity.ydWebImpl?.onLocationResult(activity.currentWebView, null)
            }
        }

        private fun finishOnConfirm(activity: WebActivity, it: String) {
            activity.finish()
        }
    }
}
