package im.xinda.youdu.ui.fragment

import android.os.Build
import config.AppInfo
import res.StringIds
import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.ui.activities.BaseActivity
import java.util.concurrent.atomic.AtomicBoolean
import app.location.LocationManager
import app.dialog2.PermissionUtils

internal class LocationPermissionCallback(private val fragment: WorkFragment, private val gpsCheck: Boolean) : PermissionUtils.SmsLoaderBase() {

    override fun getHostActivity() = fragment.baseActivity

    override fun onGranted(requestCode: Int, granted: Boolean) {
        // Only request code 8 starts a location request. Other granted codes do nothing.
        if (requestCode == 8) {
            fragment.detectMock = false
            fragment.setCallbackListener(LocationManager.instance)
            // Shared across listener calls so that at most one dialog is shown per request.
            val isPrompt = AtomicBoolean(false)
            fragment.callbackListener!!.requestLocation({ pair ->
                val status = pair.first
                val locationInfo = pair.second
                // For statuses 12 and 13 without gpsCheck, the settings prompt is shown once on
                // API 23 and above. Otherwise a null result is sent, and execution continues.
                if ((status == 13 || status == 12) && !gpsCheck) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPrompt.get()) {
                        fragment.showConfirmDialog(AppInfo.getAppName() + "要求使用你的地理位置，请在位置设置中打开GPS和无线网络，是否允许", LocationRetryClick(fragment), "去设置", "取消")
                        isPrompt.set(true)
                        return@requestLocation
                    } else {
                        // Falls through, so the received info is also reported below, after this
                        // null.
                        fragment.youduInterface!!.onLocationResult(fragment.currentWebView, null)
                    }
                }
                // A fake location found with mock detection on shows an alert whose button
                // finishes the activity. The info is still reported below.
                if (fragment.isMockDetected && status == LocationInfo.Type.Fake.value && !isPrompt.get()) {
                    getHostActivity().showAlertDialog(fragment.getString(StringIds.safety_hint), fragment.getString(StringIds.can_no_use_defend_money_order_of_location_explain), fragment.getString(StringIds.i_know_hint), FinishActivityClick(this@LocationPermissionCallback), fragment.getString(StringIds.fake_location_hint))
                    isPrompt.set(true)
                }
                fragment.youduInterface!!.onLocationResult(fragment.currentWebView, locationInfo)
            }, fragment.isDetectMock, fragment.isMockDetected)
        }
    }

    /**
     * A denial reports a null location so that the page still gets an answer.
     */
    override fun onDenied(requestCode: Int) = fragment.youduInterface!!.onLocationResult(fragment.currentWebView, null)

    override fun onPermissionsDenied(activity: BaseActivity, requestCode: Int, deniedPermissions: Array<String>) = fragment.youduInterface!!.onLocationResult(fragment.currentWebView, null)
}
