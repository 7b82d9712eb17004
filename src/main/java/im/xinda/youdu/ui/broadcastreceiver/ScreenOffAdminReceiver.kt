/*
 * A device-admin receiver for screen locking. Both the enable and disable callbacks are empty, so
 * neither state change does any work here beyond the base class.
 */
package im.xinda.youdu.ui.broadcastreceiver

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 锁屏的操作类
 */
@StabilityInferred(parameters = 1)
class ScreenOffAdminReceiver() : DeviceAdminReceiver() {

    override fun onEnabled(context: Context, intent: Intent) {
    }

    override fun onDisabled(context: Context, intent: Intent) {
    }
}
