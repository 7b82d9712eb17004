/*
 * Drives a location request that a web page makes through the bridge. Once permission is granted
 * for request code 8, it starts a location fetch, and results are reported back through
 * youduBridge.onLocationResult with the current web view. A refusal or denial reports null at
 * once. When the result code asks for location services and the request is not silent, a dialog
 * offers the location settings. A fake location under mock detection instead shows an alert whose
 * positive button finishes the activity. Both dialogs share one AtomicBoolean per request, so at
 * most one of them is shown for that request.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.R.string as StringRes
import kotlin.Pair
import java.util.concurrent.atomic.AtomicBoolean
import app.location.BridgeListener
import android.app.Activity
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper

class LocationPermissionHandler(
    private val fragment: WorkFragment,
    private val silent: Boolean
) : PermissionHelper.PermissionCallback() {

    override fun getBaseActivity(): BaseActivity {
        return fragment.getBaseActivity()
    }

    override fun onPermissionRefused(requestCode: Int) {
        fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), null)
    }

    override fun onPermissionsDenied(activity: BaseActivity, requestCode: Int, deniedPermissions: Array<String>) {
        fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), null)
    }

    override fun onPermissionGranted(requestCode: Int, isAlwaysDenied: Boolean) {
        // Only code 8 starts a fetch; the same code 8 is passed when the settings screen is
        // opened.
        if (requestCode == 8) {
            // pageReady is cleared before the request, so the false value is what requestLocation
            // receives.
            fragment.pageReady = false
            fragment.setBridgeListener(BridgeListener)
            // A new flag is created for each grant and captured by the lambda, so every result
            // delivered for this request shares it.
            val alreadyAlertOpenGPS = AtomicBoolean(false)
            fragment.getBridgeListener()!!.requestLocation(
                    { result: Pair<Int?, LocationInfo> ->
                        handleLocationResult(silent, alreadyAlertOpenGPS, fragment, this, result)
                    }, fragment.pageReady, fragment.mockDetected)

        }
    }

    /**
     * Positive button of the fake-location alert; pressing it finishes the handler's activity.
     */
    private class FinishActivityClick(private val handler: LocationPermissionHandler) : DialogButtonClick {

        override fun onButtonClick(buttonName: String) {
            handler.getBaseActivity().finish()
        }
    }

    companion object {

        private fun handleLocationResult(
            silent: Boolean,
            alreadyAlertOpenGPS: AtomicBoolean,
            fragment: WorkFragment,
            handler: LocationPermissionHandler,
            result: Pair<Int?, LocationInfo>
        ) {
            val retCode = result.first
            val info = result.second
            // Status codes for which the user is asked to turn on location services
            if ((retCode == 13
                        || retCode == 12)) {
                // A silent request shows no dialog and falls through to report the info as is.
                if (!silent) {
                    if (!alreadyAlertOpenGPS.get()) {
                        fragment.showConfirmDialog(LanguageUtil.getAppName() + "要求使用你的地理位置，请在位置设置中打开GPS和无线网络，是否允许",
                            DialogButtonClick { buttonName: String -> promptLocationSettings(fragment, buttonName) }, "去设置", "取消")
                        alreadyAlertOpenGPS.set(true)
                        // Returning here skips the report; if the user picks cancel,
                        // promptLocationSettings sends null instead.
                        return
                    } else {
                        // On a later result with the same code, the page receives null here and
                        // then, below, the info as well.
                        fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), null)
                    }
                }
            }
            // The alert needs both mockDetected and a code equal to the value of
            // LocationInfo.Type.Fake; the info is still reported afterwards.
            if (fragment.mockDetected) {
                if (retCode == LocationInfo.Type.Fake.value) {
                    if (!alreadyAlertOpenGPS.get()) {
                        handler.getBaseActivity().showAlertDialog(fragment.getString(StringRes.fake_location_title)
                            , fragment.getString(StringRes.fake_location_message),
                            fragment.getString(StringRes.fake_location_positive), FinishActivityClick(handler),
                            fragment.getString(StringRes.fake_location_negative))
                        alreadyAlertOpenGPS.set(true)
                    }
                }
            }
            fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), info)
        }

        /**
         * Matches the button text, ignoring case, against the same label that was given to the
         * dialog; any other button reports null to the page.
         */
        private fun promptLocationSettings(fragment: WorkFragment, buttonName: String) {
            if ("去设置".equals(buttonName, ignoreCase = true)) {
                AppNavigator.openLocationSettings(
                    fragment.context as Activity,
                    8)
            } else {
                fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), null)
            }
        }
    }
}
