package im.xinda.youdu.sdk.item

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.DeviceUtils

/**
 * A device logged in to the account. flag: 0 active, 1 being wiped, 2 wiped. The device list sorts
 * them: this device first, then the latest login first.
 */
class DeviceInfo : Comparable<DeviceInfo> {
    var deviceId: String? = null
    var deviceName: String? = null
    var deviceLabel: String? = null
    var loginTime: Long = 0
    var flag: Int = 0

    /**
     * True for the device this app runs on.
     */
    fun isCurrentDevice(): Boolean = deviceId == DeviceUtils.getDeviceId(YDApiClient.getContext())

    override fun compareTo(other: DeviceInfo): Int {
        if (isCurrentDevice() != other.isCurrentDevice()) return if (isCurrentDevice()) -1 else 1
        return other.loginTime.compareTo(loginTime)
    }
}
