/*
 * Plays the incoming-call ringtone and the call-end tone from raw resources through a single
 * MediaPlayer, optionally with device vibration. Both play and end go through start, which reuses
 * the loaded source when the same resource is asked for again and otherwise resets the player and
 * loads the new one. The field resId is the shared state recording which resource is loaded. stop
 * halts sound and vibration, while release drops the player so later calls produce no sound.
 */
package im.xinda.youdu.sdk.loader

import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator
import androidx.annotation.RawRes
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.R.raw as RawSounds

class RingPlayer : MediaPlayer.OnErrorListener {

    var mp: MediaPlayer?
    private var vibrator: Vibrator?
    private var resId: Int = 0 // 当前媒体播放关联的资源id

    init {
        this.mp = MediaPlayer()
        this.vibrator = YDApiClient.getContext()
            .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    /**
     * 准备播放
     */
    private fun prepare() {
        mp?.prepare()
    }

    /**
     * 设置相应资源
     *
     * @param resourceId raw中的资源id
     */
    private fun setDataSource(@RawRes resourceId: Int): RingPlayer {
        val afd = YDApiClient.getContext().resources
            .openRawResourceFd(resourceId)
        try {
            mp?.setDataSource(
                afd.fileDescriptor,
                afd.startOffset,
                afd.length
            )
            resId = resourceId
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The resource descriptor is closed on every path, including when setDataSource
            // throws.
            afd.close()
        }
        return this
    }

    /**
     * 设置震动
     *
     * @param pattern 震动节奏，例如new long[]{1000,2000}表示等待1000ms后震动2000ms, 后续若存在参数则表示, 阻塞2000ms后再次震动x ms
     * @param reCount 重复震动的指引索引
     */
    private fun setVibrate(pattern: LongArray, reCount: Int) {
        if (vibrator != null
            && vibrator!!.hasVibrator()
        ) vibrator!!.vibrate(pattern, reCount)
    }

    /**
     * 开始播放
     */
    private fun start(
        @RawRes resourceId: Int,
        isLooping: Boolean
    ) {
        // A player already holding this resource is stopped even if it has finished, so it can be
        // prepared again without reloading the source.
        if (mp != null && (mp!!.isPlaying || resId == resourceId)) { // 如果还在播放, 停下来
            mp?.stop()
        }
        if (resId != resourceId) { // 播放的不是同一个铃声
            // Reset returns the player to the idle state, where a new data source can be set.
            mp?.reset()
            setDataSource(resourceId)
        }
        prepare()
        mp?.isLooping = isLooping // 是否循环播放
        mp?.start()
        mp?.seekTo(0)
    }

    /**
     * 挂断铃声, 播放一小段之后停止
     */
    fun end(onCompletionListener: MediaPlayer.OnCompletionListener?) {
        start(RawSounds.callend, false)
        // The end tone does not loop, so this fires once it finishes. It cancels any vibration
        // left over from play, then forwards to the caller's listener if one was given.
        mp?.setOnCompletionListener(MediaPlayer.OnCompletionListener { player ->
            if (vibrator != null && vibrator!!.hasVibrator()) {
                vibrator?.cancel()
            }
            onCompletionListener?.onCompletion(player)
        })
    }

    fun isRinging(): Boolean? {
        return mp?.isPlaying
    }

    /**
     * 开始播放来电铃声, 并开启震动
     *
     * @param vibrate 是否启动震动
     */
    fun play(vibrate: Boolean) {
        start(RawSounds.incomingcall, true)
        if (vibrate)
            // With repeat index 0 the pattern loops: wait 1000 ms, vibrate 1000 ms, and so on
            // until stop or end cancels it.
            setVibrate(longArrayOf(1000, 1000), 0) // 启动震动
        // Clears a listener left by end so the looping ringtone never triggers the old call-end
        // callback.
        mp?.setOnCompletionListener(null)
    }

    /**
     * An incoming ringtone that is already playing is left uninterrupted, as is its vibration.
     */
    fun playIfStopped(vibrate: Boolean) {
        // 如果没在播放, 或播的不是来电铃声
        if (mp == null ||
            !mp!!.isPlaying
            || resId != RawSounds.incomingcall
        ) {
            play(vibrate)
        }
    }

    /**
     * 释放
     */
    fun release() {
        mp?.release()
        // With the player null, later calls skip every playback step.
        mp = null
    }

    /**
     * 停止
     */
    fun stop() {
        if (mp != null && mp!!.isPlaying) {
            mp?.stop()
        }
        if (vibrator != null && vibrator!!.hasVibrator()) {
            vibrator?.cancel() // 取消震动
        }
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return true
    }
}
