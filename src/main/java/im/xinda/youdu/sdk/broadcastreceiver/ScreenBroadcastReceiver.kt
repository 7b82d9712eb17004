package im.xinda.youdu.sdk.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Follows the screen turning on and off.
 */
class ScreenBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> screenOn = true
            Intent.ACTION_SCREEN_OFF -> screenOn = false
        }
    }

    companion object {
        // The screen counts as on until a broadcast says otherwise.
        @Volatile
        private var screenOn = true

        /**
         * Registers a new receiver for screen on and off; the caller unregisters it.
         */
        fun register(context: Context): ScreenBroadcastReceiver {
            val receiver = ScreenBroadcastReceiver()
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            context.registerReceiver(receiver, filter)
            return receiver
        }

        /**
         * The last state seen.
         */
        fun isScreenOn(): Boolean = screenOn
    }
}
