package im.xinda.youdu.ui.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import im.xinda.youdu.ui.service.PhoneIdentifyFloatView

/**
 * Follows the phone's call state: when a call ends, the caller-identification window is hidden.
 */
class PhoneReceiver : BroadcastReceiver() {

    class State {
        @Volatile
        var isShowing = false

        @Volatile
        var isPending = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (TelephonyManager.EXTRA_STATE_IDLE == intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            PhoneIdentifyFloatView.getOrCreate().hideDelayed()
        }
    }

    companion object {
        @JvmField
        val state = State()
    }
}
