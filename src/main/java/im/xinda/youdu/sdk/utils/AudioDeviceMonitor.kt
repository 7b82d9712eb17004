/*
 * Keeps MeetingModel in step with the system audio routing on Android 12 and above. A
 * communication-device listener passes each new device to the model as both the current and the
 * selected device. A device callback asks the model to refresh its list whenever devices are
 * plugged in or removed. Both listeners are single fields, so unregisterDeviceListeners removes
 * exactly the instances that were added. Registering twice without unregistering in between adds
 * them again.
 */
package im.xinda.youdu.sdk.utils

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import im.xinda.youdu.sdk.model.MeetingModel

object AudioDeviceMonitor {

    /**
     * 监听全局通信设备的改变
     */
    private val communicationDeviceListener =
        AudioManager.OnCommunicationDeviceChangedListener { audioDeviceInfo ->
            onCommunicationDeviceChanged(audioDeviceInfo)
        }

    /**
     * 监听音频设备的插拔
     */
    private val deviceCallback = object : AudioDeviceCallback() {
        // Added and removed devices are both handled by a full refresh, so the arrays passed in
        // are not inspected.
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            // 音频设备添加
            MeetingModel.instance.refreshAudioDevices()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            // 音频设备移除
            MeetingModel.instance.refreshAudioDevices()
        }
    }

    /**
     * 通信设备改变后会回调到此方法
     */
    private fun onCommunicationDeviceChanged(audioDeviceInfo: AudioDeviceInfo?) {
        // The device may be null, and it is passed on to the model unchanged.
        val model = MeetingModel.instance
        // 更新当前使用的通信设备
        model.setCommunicationDevice(audioDeviceInfo)
        // 更新选中的音频设置
        model.updateSelectedDevice(audioDeviceInfo)
    }

    /**
     * 注册音频设备变化监听器
     */
    fun registerDeviceListeners(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The change callback runs on the main thread through the context's main executor.
        audioManager.addOnCommunicationDeviceChangedListener(
            context.mainExecutor,
            communicationDeviceListener
        )
        // 用当前的通信设备初始化
        MeetingModel.instance.setCommunicationDevice(audioManager.communicationDevice)

        // 监听音频设备的插拔
        val audioManager1 = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The plug and unplug callbacks are delivered on the main looper, matching the thread of
        // the communication listener.
        audioManager1.registerAudioDeviceCallback(deviceCallback, Handler(context.mainLooper))
    }

    /**
     * 移除音频设备变化监听器
     * @param context 用于获取 AudioManager
     */
    fun unregisterDeviceListeners(context: Context) {
        // 获取 AudioManager
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Must receive the same listener objects that were passed at registration, which is why
        // they are kept as fields.
        audioManager.removeOnCommunicationDeviceChangedListener(communicationDeviceListener)

        val audioManager1 = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager1.unregisterAudioDeviceCallback(deviceCallback)
    }
}
