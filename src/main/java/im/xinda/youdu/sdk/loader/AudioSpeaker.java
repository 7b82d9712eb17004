/*
 * Chooses the audio output route for playback (earpiece, speaker or wired headset) from the
 * proximity sensor, wired and Bluetooth headset events and the user's earphone setting, and
 * reports each switch to an optional listener. onResume registers the sensor listener and a
 * broadcast receiver, and onPause removes both. The receiver handles wired-headset plug events and
 * an app-specific Bluetooth broadcast in the same format, built by handleHeadsetStateChange. All
 * mode changes go through the change* methods, which notify the listener with the old and new mode
 * before updating currentMode.
 */
package im.xinda.youdu.sdk.loader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;

public class AudioSpeaker implements SensorEventListener {

    public enum Mode {
        Earpiece, Speaker, Headset, BLUETOOTH
    }

    private SensorManager sensorManager;
    private Sensor sensor;
    private Mode currentMode = Mode.Earpiece;
    private OnAudioModeChanged onAudioModeChanged;
    private Context context;
    /**
     * Null on devices without Bluetooth; every use checks for that first.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private HeadsetReceiver receiver;

    public AudioSpeaker(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(Intent.ACTION_HEADSET_PLUG) || action.equals("im.xinda.youdu.bluetooth")) {
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", -1);
                // A headset with microphone (or a connected Bluetooth headset) routes to the
                // speaker path via setMode(true), a plain headphone selects Headset, and an unplug
                // restores the setting-based default.
                if (state == 1 && microphone == 1) {
                    //插入的是耳麦
                    AudioSpeaker.this.setMode(true);
                } else if (state == 1) {
                    //插入的是非耳麦
                    AudioSpeaker.this.changeToHeadsetMode();
                } else {
                    //没有耳麦
                    AudioSpeaker.this.setDefaultMode();
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                //无耳机时移开通知
                AudioSpeaker.this.setDefaultMode();
            }
        }
    }

    /**
     * Converts the Bluetooth headset state into the same broadcast format. Connected sends state 1
     * with microphone 1, disconnected sends -1, and in-between states or no adapter send nothing.
     */
    private void handleHeadsetStateChange() {
        if (adapter == null) {
            return;
        }
        Intent i = new Intent("im.xinda.youdu.bluetooth");
        if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
            i.putExtra("state", 1);
            i.putExtra("microphone", 1);
            context.sendBroadcast(i);
        } else if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
            i.putExtra("state", -1);
            context.sendBroadcast(i);
        }
    }

    /**
     * The receiver is created and registered only once per resume, but the Bluetooth state is
     * re-broadcast on every call so the current headset state is applied immediately.
     */
    private void registerHeadsetReceiver() {
        if (receiver == null) {
            receiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction("im.xinda.youdu.bluetooth");
            context.registerReceiver(receiver, filter);
        }
        handleHeadsetStateChange();
    }

    /**
     * The listener sees the previous mode because currentMode is updated only after the callback.
     */
    public void changeToEarpieceMode() {
        if (this.onAudioModeChanged != null) {
            this.onAudioModeChanged.onModeChanged(this.currentMode, Mode.Earpiece);
        }
        this.currentMode = Mode.Earpiece;
        if (Logger.DEBUG) {
            Logger.debug("changeToEarpieceMode:" + this.currentMode);
        }
    }

    public void changeToSpeakerMode() {
        if (this.onAudioModeChanged != null) {
            this.onAudioModeChanged.onModeChanged(this.currentMode, Mode.Speaker);
        }
        this.currentMode = Mode.Speaker;
        if (Logger.DEBUG) {
            Logger.debug("changeToSpeakerMode:" + this.currentMode);
        }
    }

    public void changeToHeadsetMode() {
        if (this.onAudioModeChanged != null) {
            this.onAudioModeChanged.onModeChanged(this.currentMode, Mode.Headset);
        }
        this.currentMode = Mode.Headset;
        if (Logger.DEBUG) {
            Logger.debug("changeToHeadsetMode:" + this.currentMode);
        }
    }

    public Mode getCurrentMode() {
        return this.currentMode;
    }

    /**
     * Switches to speaker before unregistering, so the route left behind after pause is the
     * speaker.
     */
    public void onPause() {
        this.setMode(true);
        this.sensorManager.unregisterListener(this);
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
        // Cleared so that the next registerHeadsetReceiver creates and registers a fresh receiver.
        this.receiver = null;
    }

    public void onResume() {
        setDefaultMode();
        // 2 is the SensorManager.SENSOR_DELAY_UI rate.
        this.sensorManager.registerListener(this, this.sensor, 2);
        this.registerHeadsetReceiver();
        Logger.info("audio speaker onresume");
    }

    /**
     * Same as onResume except the starting mode is earpiece, or speaker if a Bluetooth headset is
     * connected.
     */
    public void onResumeForChangToEarpiece() {
        setMode(false);
        this.sensorManager.registerListener(this, this.sensor, 2);
        this.registerHeadsetReceiver();
        Logger.info("audio speaker onresume");
    }

    public void setMode(boolean topSpeaker) {
        // A connected Bluetooth headset forces Speaker even when topSpeaker is false.
        if (topSpeaker || (adapter != null && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET))) {
            this.changeToSpeakerMode();
        } else {
            this.changeToEarpieceMode();
        }
    }

    public void setDefaultMode() {
        // Earphone setting on gives setMode(false), i.e. earpiece unless Bluetooth is connected;
        // setting off gives speaker.
        setMode(!YDApiClient.INSTANCE.getModelManager().getSettingModel().isEarphoneMode());
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // In Headset mode the proximity sensor is ignored, so covering the phone does not leave
        // the headset.
        if (this.getCurrentMode() == Mode.Headset) {
            return;
        }
        // A reading at the sensor's maximum range means nothing is near, so the setting-based
        // default applies; any closer reading, e.g. the phone at the ear, forces earpiece.
        if (event.values[0] >= this.sensor.getMaximumRange()) {
            setMode(!YDApiClient.INSTANCE.getModelManager().getSettingModel().isEarphoneMode());
        } else {
            this.changeToEarpieceMode();
        }
    }

    public void setOnAudioModeChanged(OnAudioModeChanged onAudioModeChanged) {
        this.onAudioModeChanged = onAudioModeChanged;
    }
}
