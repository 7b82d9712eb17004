/*
 * Runs a location request for the web bridge once permission is granted and sends the result, or
 * null, to the current web view. For request code 8 it installs the shared BridgeListener as the
 * fragment's handler and asks it for a position. Each reply goes through onLocationResult, which
 * may first show a settings prompt or a fake-location alert. A per-request AtomicBoolean ensures
 * at most one such dialog appears.
 */
package im.xinda.youdu.ui.fragment

import android.os.Build
import app.jsbridge.InteractWebBridge as WebBridge
import im.xinda.youdu.sdk.utils.LanguageUtil
import app.dialog2.PermissionUtils
import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.ui.activities.BaseActivity
import app.location.BridgeListener
import im.xinda.youdu.R.string as StringIds
import java.util.concurrent.atomic.AtomicBoolean

internal class LocationPermissionCallback(
    private val fragment: DocFragment,
    private val settingsPrompted: Boolean
) : PermissionUtils.RequestCallback() {
    private fun onLocationResult(
        settingsPrompted: Boolean, isPrompt: AtomicBoolean,
        fragment: DocFragment, callback: LocationPermissionCallback, pair: Pair<Int?, LocationInfo>
    ) {
        val status: Int? = pair.first
        var info: LocationInfo? = pair.second
        // Status 12 or 13 when settings were not already prompted: on API 23 and up, the first
        // time only, the user is asked to open location settings and the method returns. The
        // dialog's listener handles what follows.
        if ((status == 13 || status == 12) && !settingsPrompted) {
            if (Build.VERSION.SDK_INT >= 23 && !isPrompt.get()) {
                fragment.showDialog(
                    LanguageUtil.getAppName() + "要求使用你的地理位置，请在位置设置中打开GPS和无线网络，是否允许",
                    LocationSettingsClickListener(fragment),
                    "去设置", "取消"
                )
                isPrompt.set(true)
                return
            } else {
                // Below API 23, or once a prompt has been shown, null is sent to the page.
                // Execution then falls through, so the info is sent afterwards as well.
                val bridge: WebBridge = fragment.nativeBridge!!
                bridge.onLocationResult(fragment.getCurrentWebView(), null)
            }
        }
        if (fragment.mockDetected) {
            // A Fake status raises the exit alert only when mock detection is on, and only if no
            // dialog has been shown yet. The location is still sent afterwards.
            if (status == LocationInfo.Type.Fake.value && !isPrompt.get()) {
                callback.getHostActivity().showAlertDialog(
                    fragment.getString(StringIds.safety_hint),
                    fragment.getString(StringIds.can_no_use_defend_money_order_of_location_explain),
                    fragment.getString(StringIds.i_know_hint),
                    ExitClickListener(callback),
                    fragment.getString(StringIds.fake_location_hint)
                )
                isPrompt.set(true)
            }
        }
        val bridge: WebBridge = fragment.nativeBridge!!
        bridge.onLocationResult(fragment.getCurrentWebView(), info)
    }

    override fun getHostActivity(): BaseActivity {
        return fragment.getActivityOfType()
    }

    override fun onRequestCancelled(requestCode: Int) {
        val bridge: WebBridge = fragment.nativeBridge!!
        bridge.onLocationResult(fragment.getCurrentWebView(), null)
    }

    override fun onPermissionDenied(activity: BaseActivity, requestCode: Int, deniedPermissions: Array<String>) {
        val bridge: WebBridge = fragment.nativeBridge!!
        bridge.onLocationResult(fragment.getCurrentWebView(), null)
    }

    override fun onPermissionResult(requestCode: Int, hasPermission: Boolean) {
        if (requestCode == 8) {
            fragment.mockCheckEnabled = false
            fragment.setCallbackHandler(BridgeListener.instance)
            val isPrompt: AtomicBoolean = AtomicBoolean(false)
            fragment.getCallbackHandler()!!.requestLocation(
                {
                    onLocationResult(settingsPrompted, isPrompt, fragment, this, it)
                },
                fragment.mockCheckEnabled,
                fragment.mockDetected
            )
        }
    }
}
