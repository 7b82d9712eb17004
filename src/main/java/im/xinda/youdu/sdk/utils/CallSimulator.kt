/*
 * Plays the bundled call ring sound and a repeating vibration while active, keeping both in line
 * with the device ringer mode. start sets the active flag, registers two broadcast receivers once,
 * and runs updateAlerts; stop clears the flag, silences both outputs and unregisters the
 * receivers. updateAlerts is the one decision point: it maps silent, vibrate and normal modes to
 * ringing and vibrating, and is re-run on ringer mode changes and, while active, on headset plug
 * or audio-becoming-noisy broadcasts. Shared state is the active flag, the registration flag and
 * the current Ringtone, which only startRinging and stopRinging replace.
 */
package im.xinda.youdu.sdk.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

import im.xinda.youdu.sdk.R
import im.xinda.youdu.sdk.impl.YDApiClient

object CallSimulator {
    /**
     * Held for the object's lifetime; it backs every system service lookup, receiver registration
     * and ringtone load below.
     */
    @SuppressLint("StaticFieldLeak")
    private val appContext = YDApiClient.getContext()
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Resolved on the first getVibrator call: API 31 and up take the default vibrator from
     * VibratorManager, older versions use the vibrator service directly.
     */
    private val vibratorLazy = lazy { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    } }
    /**
     * True between start and stop; updateAlerts treats false as an order to silence everything.
     */
    private var active = false
    /**
     * Kept apart from active so the receivers are registered at most once until stop unregisters
     * them.
     */
    private var receiversRegistered = false
    /**
     * The Ringtone startRinging created, or null when nothing is set up or loading failed.
     */
    private var currentRingtone: Ringtone? = null

    private val ringerModeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Fires whether or not the simulator is active; when inactive, updateAlerts only stops
            // the outputs.
            if (AudioManager.RINGER_MODE_CHANGED_ACTION == intent.action) {
                updateAlerts()
            }
        }
    }

    private val audioOutputChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Re-evaluate alerts when the audio output route changes
            val action = intent.action
            // Unlike the ringer mode receiver, this one skips updateAlerts while inactive.
            if (active) {
                updateAlerts()
            }
        }
    }

    private fun getVibrator(): Vibrator {
        return vibratorLazy.value
    }

    private fun startRinging() {
        // While active, a ringer mode other than normal stops any playing ringtone instead
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL && active) {
            stopRinging()
            return
        }

        try {
            // Stops repeated updateAlerts calls from restarting a ringtone that is already
            // playing.
            if (currentRingtone?.isPlaying == true) return

            // Ensure previous instance is stopped
            currentRingtone?.stop()
            currentRingtone = null

            // Loads the raw call_ring resource through an android.resource URI; getRingtone may
            // return null, in which case nothing plays.
            val uri = RingtoneManager.getRingtone(appContext, Uri.parse("android.resource://${appContext.packageName}/${R.raw.call_ring}"))
            currentRingtone = uri

            uri?.apply {
                // Set audio attributes for ringtone playback
                val sdkVersion = Build.VERSION.SDK_INT
                audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
                // Looping is set only on API 28 and up, so on older versions the sound plays once.
                if (sdkVersion >= Build.VERSION_CODES.P) {
                    @Suppress("DEPRECATION")
                    isLooping = true
                }
                play()
            }
        } catch (e: Exception) {
            // Any failure leaves no ringtone and is not rethrown, so updateAlerts still goes on to
            // vibration.
            currentRingtone = null
        }
    }

    private fun startVibrating() {
        // Devices without a vibrator skip vibration entirely.
        if (!getVibrator().hasVibrator()) return

        // Custom pattern: 1000 ms ON, 1000 ms OFF
        val pattern = longArrayOf(0, 1000, 1000)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeat index 0 loops back to the start of the pattern, so vibration continues until
            // stopVibrating cancels it; there is no already-vibrating check, so each call issues a
            // new vibrate.
            getVibrator().vibrate(VibrationEffect.createWaveform(pattern, /* repeat = */ 0))
        } else {
            @Suppress("DEPRECATION")
            getVibrator().vibrate(pattern, /* repeat = */ 0)
        }
    }

    private fun stopRinging() {
        currentRingtone?.stop()
        currentRingtone = null
    }

    private fun stopVibrating() {
        if (getVibrator().hasVibrator()) {
            getVibrator().cancel()
        }
    }

    private fun updateAlerts() {
        if (!active) {
            // Ensure everything is stopped when simulator is not active
            stopRinging()
            stopVibrating()
            return
        }
        var shouldRing = false
        var shouldVibrate = false

        // Example: vibrate mode gives ring false and vibrate true, so any ringtone stops and
        // vibration starts; a mode outside the three cases leaves both false and stops both.
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
                shouldRing = false
                shouldVibrate = false
            }
            AudioManager.RINGER_MODE_VIBRATE -> {
                shouldRing = false
                shouldVibrate = true
            }
            AudioManager.RINGER_MODE_NORMAL -> {
                shouldRing = true
                shouldVibrate = true
            }
        }

        if (shouldRing) {
            startRinging()
        } else {
            stopRinging()
        }

        if (shouldVibrate) {
            startVibrating()
        } else {
            stopVibrating()
        }
    }

    fun start() {
        // Idempotent: don't do anything if already active
        if (active) return
        active = true
        // Register receivers to catch system ringer mode changes and audio route changes
        if (!receiversRegistered) {
            // Only the first start after construction or after stop registers receivers; both
            // branches end in updateAlerts.
            val filter = IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and up the receivers use RECEIVER_NOT_EXPORTED, so other apps cannot
                // send to them while system broadcasts still arrive.
                appContext.registerReceiver(ringerModeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("DEPRECATION")
                appContext.registerReceiver(ringerModeReceiver, filter)
            }

            val audioFilter = IntentFilter().apply {
                addAction(android.media.AudioManager.ACTION_HEADSET_PLUG)
                addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(audioOutputChangeReceiver, audioFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("DEPRECATION")
                appContext.registerReceiver(audioOutputChangeReceiver, audioFilter)
            }
            receiversRegistered = true
            // Start playing/vibrating according to current ringer mode
            updateAlerts()
        } else {
            // Receivers are already registered; make sure alerts reflect current state
            updateAlerts()
        }
    }

    fun stop() {
        if (!active) return
        // Clearing active first means a broadcast handled afterward finds the simulator inactive
        // and keeps the outputs off.
        active = false
        stopRinging()
        stopVibrating()
        // Unregister receivers to avoid leaks
        if (receiversRegistered) {
            try {
                appContext.unregisterReceiver(ringerModeReceiver)
                appContext.unregisterReceiver(audioOutputChangeReceiver)
                // The flag is cleared on either path, so the next start registers both receivers
                // again.
                receiversRegistered = false
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered; ignore
                receiversRegistered = false
            }
        }
    }
}
