/*
 * Cleanup result for a Compose DisposableEffect. It clears FLAG_KEEP_SCREEN_ON on the Activity
 * window and, on Android 12 (API 31) and later, unregisters AudioDeviceMonitor's device listeners.
 */
package im.xinda.youdu.ui.screens

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.compose.runtime.DisposableEffectResult
import im.xinda.youdu.sdk.utils.AudioDeviceMonitor

private class KeepScreenOnResult(
    private val context: Context,
) : DisposableEffectResult {
    override fun dispose() {
        (context as? Activity)?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceMonitor.unregisterDeviceListeners(context)
        }
    }
}
