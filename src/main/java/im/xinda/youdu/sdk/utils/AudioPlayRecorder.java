/*
 * Records 16 kHz mono 16-bit PCM from the microphone into an encoder, and plays decrypted audio
 * attachments through an AudioTrack, keeping the wake lock held while either runs. Playback runs
 * as a task named by its file ID on handlerThread, and the shared playing and paused flags steer
 * its loop from other threads. Recording runs on its own worker thread, which the recording flag
 * stops. Progress is reported through the caller's Handler with the what codes 4, 5 and 2 for
 * playback and 3 and 1 for recording. Failures before playback starts go to the registered
 * EventImpl instead.
 */
package im.xinda.youdu.sdk.utils;

import im.xinda.youdu.R;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.io.File;

import im.xinda.youdu.jgapi.AudioDecoder;
import im.xinda.youdu.jgapi.AudioEncoder;
import im.xinda.youdu.sdk.datastructure.tables.Attachment;
import im.xinda.youdu.sdk.impl.EventImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.model.ApiWrapper;
import im.xinda.youdu.sdk.model.AppSessionManager;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.SerialTaskThread;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

/**
 * 内容：录制或播放音频。
 */
public class AudioPlayRecorder implements AudioTrack.OnPlaybackPositionUpdateListener {
    // 音频录制器。
    private AudioRecord audioRecord;
    // 音频播放器。
    private AudioTrack audioTrack;
    // 是否正在对外播放音频中。
    private boolean playing = false;
    // 是否暂停音频播放，必须播放中才能暂停。
    private boolean paused = false;
    // 是否正在录音。
    private boolean recording = false;
    // 唤醒锁。
    private PowerManager.WakeLock wakeLock;
    // 用于录制的子线程。
    private Thread workerThread;
    // 上次播放的时间戳。
    private long lastPlayTime = 0;
    // 已播放时长。
    private long playedMillis = 0;
    // 标记的时间戳。
    private long markerTime = 0;

    // 样本计数器。
    private int sampleCounter = 0;
    // 延迟的毫秒数。
    private int latencyMs = 200;
    // 串行执行播放任务的线程。
    SerialTaskThread handlerThread;
    // 内部锁。
    private Object lock;

    // 当前播放的文件ID。
    private String currentFileId;

    /**
     * 构造一个播放录制器对象。
     *
     * @param wakeLock 唤醒锁。
     */
    public AudioPlayRecorder(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
        lock = new Object();
        // play() queues each playback here under its file ID, and that name is how play() and
        // stopPlayback() find the running task to cancel it.
        handlerThread = SerialTaskThread.create("AudioPlayerThread");
        handlerThread.setLogInterrupts(false);
    }

    // 启动录制音频的线程。
    private void startThread(Runnable target) {
        // 起一个录制线程。
        workerThread = new Thread(target);
        // 降低优先级。
        int prio = workerThread.getPriority();
        // The worker starts with the caller thread's priority, so this puts recording one step
        // below it.
        workerThread.setPriority(prio - 1);
        workerThread.getPriority();
        workerThread.start();
    }

    /**
     * 根据附件ID获取附件路径。
     *
     * @param fileId 文件的唯一ID。
     * @return 文件路径。
     */
    public String getAttachmentPath(String fileId) {
        // Returns null when there is no local attachment record for the ID, and play() treats that
        // the same as an empty path or a missing file.
        Attachment attachment = AppSessionManager.getAccountModel().getAttachmentModel().findLocalAttachment(fileId);
        return attachment == null ? null : attachment.getFilePath();
    }

    /**
     * 获取当前文件ID。
     *
     * @return 当前正在播放的文件ID。
     */
    public String getCurrentFileId() {
        return currentFileId;
    }

    /**
     * 是否正在播放。
     *
     * @return true表示正在播放，否则表示没有播放。
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 是否有音轨正在播放。
     *
     * @return true表示确实有音轨正在被播放，否则表示没有音轨被播放。
     */
    public boolean isTrackPlaying() {
        // True only when a track exists and is in PLAYSTATE_PLAYING, so this can be false while
        // playing is already true and the first packet has not yet started the track.
        return !(audioTrack == null || audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING);
    }

    /**
     * 暂停播放。
     */
    public void pausePlayback() {
        // The flag is set even when there is no track, so the play loop waits in its 300 ms sleep
        // before writing anything; the track itself is paused only if it is playing.
        paused = true;
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.pause();
            }
        }
    }

    /**
     * 所设置的标记位置达到时的回调方法。
     */
    @Override
    public void onMarkerReached(AudioTrack track) {
        // Records the wall-clock time less latencyMs, which defaults to 200 ms.
        markerTime = System.currentTimeMillis() - latencyMs;
    }

    /**
     * AudioTrack定时上报方法。
     */
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        try {
            // Each notification adds a fixed 25 ms rather than deriving the time from the head
            // position.
            playedMillis += 25;// 一个一个往上走
            long currentTime = System.currentTimeMillis();
            int playerHeadPosition = track.getPlaybackHeadPosition();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 恢复继续播放。
     */
    public void resumePlayback() {
        // Clearing the flag lets the play loop leave its wait; only a track in PLAYSTATE_PAUSED is
        // restarted, and a track that was never started is left for the loop to start.
        paused = false;
        if (audioTrack != null) {
            // 声音暂停播放
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                audioTrack.play();
            }
        }
    }

    /**
     * 修改正在播放的文件ID。
     *
     * @param currentFileId 文件ID。
     */
    public void setCurrentFileId(String currentFileId) {
        this.currentFileId = currentFileId;
    }

    /**
     * 播放那个录音文件。
     *
     * @param context 上下文。
     * @param stream  播放流的类型。
     * @param fileId  文件ID。
     * @param handler 消息发送句柄。
     */
    public void play(final Context context, final int stream, final String fileId, final Handler handler) {
        final OperationTask task = new OperationTask(new YDCallable() {
            @Override
            public Void call() {
                Logger.info("play fileID" + fileId);
                // The ID is set when the task runs on the player thread, not when play() is
                // called.
                setCurrentFileId(fileId);
                String path = getAttachmentPath(fileId);
                // For a missing file, requestFile is asked for the server state to pick the
                // message. Both failure paths return before the wake lock is taken, so they have
                // nothing to release, and the handler receives no messages.
                if (path == null || path.length() == 0 || !new File(path).exists()) {
                    String message = null;
                    if (AppSessionManager.getAccountModel().getAttachmentModel().requestFile(fileId).getFileState() ==
                            Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
                        message = ResourceUtils.getFormattedString(R.string.fileNotExistInServer);
                    } else {
                        message = ResourceUtils.getFormattedString(R.string.audioFileUnavailable);
                    }
                    final String failureMessage = message;
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
                            if (eventImpl != null) {
                                eventImpl.onPlayAudioFailure(failureMessage);
                            }
                        }
                    });

                    return null;
                }
                // Decrypts into the account's decryption directory under "/audio", with the output
                // named by fileId; null means decryption failed.
                String decryptPath = FileUtils.decryptFile(path,
                        FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/audio", fileId);
                if (decryptPath == null) {
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
                            if (eventImpl != null) {
                                eventImpl.onPlayAudioFailure(ResourceUtils.getFormattedString(R.string.audioDecryptFailed));
                            }
                        }
                    });
                    return null;
                }
                AudioDecoder decoder = ApiWrapper.getInstance().createAudioDecoder(decryptPath);
                // The wake lock is held from here, and each break out of the loop below reaches
                // the cleanup that releases it.
                wakeLock.acquire();
                int audioSrc = stream;
                int sampleRate = 16000;
                int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                int format = AudioFormat.ENCODING_PCM_16BIT;
                int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);

                audioTrack = new AudioTrack(audioSrc, sampleRate, channelConfig, format, minBufferSize,
                        AudioTrack.MODE_STREAM);
                if (audioTrack == null) {
                    return null;
                }
                playing = true;
                Logger.info("playing" + fileId);
                // 发送开始播放消息
                long playSize = FileUtils.getFileLength(decryptPath) - 9;// 去除前9个字节
                // Message 4 is sent once before any packet is decoded, 5 carries progress, and 2
                // is sent after cleanup.
                handler.sendEmptyMessage(4);
                int totalProcessedLength = 0;
                // The loop ends when playing is cleared by stopPlayback() or a new play(), when
                // the decoder returns nothing, or when the track cannot start.
                while (playing) {
                    // 暂停，停止播放时结束等待
                    while (paused && playing) {
                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {

                        }
                    }
                    if (!playing) {
                        break;
                    }
                    int packetSize = 640;
                    // Asks for a 640-byte packet; null or empty output is taken as the end of the
                    // audio.
                    byte[] outData = decoder.Decode(packetSize);
                    if (outData == null || outData.length <= 0) {
                        break;
                    }
                    // The track is started only on the first packet, so it starts with data ready
                    // to write.
                    if (totalProcessedLength == 0) {
                        try {
                            audioTrack.play();
                        } catch (IllegalStateException ise) {
                            Logger.error(ise);
                            break;
                        }
                    }
                    audioTrack.write(outData, 0, outData.length);
                    totalProcessedLength += outData.length;
                    // 0.0640625 is 41/640, so each full 640-byte packet adds exactly 41: after n
                    // packets finish is 41n.
                    int finish = (int) (totalProcessedLength * 0.0640625);
                    // finish/41 is the packet count, so progress is sent on every fourth full
                    // packet (4, 8, 12, ...).
                    if (((finish / 41) % 4) == 0) {
                        Message message = Message.obtain();
                        message.what = 5;
                        // Example: after 4 packets finish is 164, and with playSize 1648 the
                        // percentage is 164*100/1648 = 9.
                        int percent = (int) (finish * 100 / playSize);
                        message.arg1 = percent;
                        handler.sendMessage(message);
                    }
                }
                // The track is stopped, emptied and released before the wake lock is dropped and
                // message 2 tells the caller that playback ended.
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.release();
                wakeLock.release();
                handler.sendEmptyMessage(2);
                return null;
            }
        });
        // Any current playback has playing cleared so that its loop exits, and its named task is
        // cancelled with interruption, before the new task is queued under its own file ID.
        if (getCurrentFileId() != null) {
            playing = false;
            handlerThread.cancelNamed(getCurrentFileId(), true);
        }
        handlerThread.putNamed(fileId, task);
    }

    /**
     * 开始录制音频。
     *
     * @param filePath 文件保存路径。
     * @param source   从哪个源头录制音频。
     * @param handler  消息发送句柄。
     */
    public void startRecord(final String filePath, final int source, final Handler handler) {
        // Each call starts a new worker thread and replaces workerThread.
        startThread(new Runnable() {
            @Override
            public void run() {
                int audioSource = source;
                int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                int sampleRate = 16000;
                int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
                if (audioRecord == null) {
                    return;
                }
                // 每次读取640字节
                byte[] buffer = new byte[640];
                wakeLock.acquire();
                AudioEncoder encoder = ApiWrapper.getInstance().createAudioEncoder(filePath);
                recording = true;
                try {
                    // A start failure is ignored here; an AudioRecord that was not properly
                    // initialized then returns ERROR_INVALID_OPERATION from read, which ends the
                    // loop.
                    audioRecord.startRecording();
                } catch (IllegalStateException ise) {
                }
                // 上一次发送音量的时间
                long lastPlayTime = 0;
                // 开始读取
                while (recording) {
                    try {
                        // Reads shorter than 640 bytes are skipped by continue, so that data is
                        // neither measured nor encoded.
                        int readCount = audioRecord.read(buffer, 0, buffer.length);
                        if (readCount == AudioRecord.ERROR_INVALID_OPERATION
                                || readCount == AudioRecord.ERROR_BAD_VALUE) {
                            // 没有正确打开AudioRecord
                            break;
                        } else if (readCount != 640) {
                            // 未读满一个缓冲区
                            continue;
                        } else {
                            // 计算平方和
                            long squareSum = 0;
                            // Each odd index closes a little-endian sample: the previous byte is
                            // the low byte and this byte is the high byte.
                            for (int i = 0; i < readCount; i++) {
                                if (i % 2 == 1) {
                                    // 两个字节合成一个声音数据
                                    short first = (short) (buffer[i - 1] & 0x00ff);
                                    short second = (short) (buffer[i] & 0x00ff);
                                    second <<= 8; // 高位字节
                                    // 转换成short
                                    short curValue = (short) (first | second);
                                    // 音量和由平方和累积
                                    squareSum += curValue * curValue;
                                }
                            }
                            // 每隔120毫秒发送一次音量
                            if (System.currentTimeMillis() - lastPlayTime > 0xf * 8) {
                                // 取对数后乘10作为音量值
                                int volume = (int) (Math.log10((double) squareSum / readCount) * 10);
                                Message message = Message.obtain();
                                message.what = 3;
                                message.obj = volume;
                                handler.sendMessage(message);
                                lastPlayTime = System.currentTimeMillis();
                            }
                            // Only full 640-byte buffers reach the encoder; an exception inside
                            // the loop is logged and reading continues.
                            encoder.Encode(buffer, buffer.length);
                        }

                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                try {
                    // After the loop the recorder is stopped and released, the wake lock is
                    // released, and message 1 is sent.
                    audioRecord.stop();
                } catch (IllegalStateException ise) {

                }
                audioRecord.release();
                wakeLock.release();
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 停止播放音频。
     */
    public void stopPlayback() {
        // Clears playing so that the loop finishes its cleanup, and cancels the named task;
        // currentFileId keeps its value.
        if (getCurrentFileId() != null) {
            playing = false;
            handlerThread.cancelNamed(getCurrentFileId(), true);
        }
    }

    /**
     * 停止录音，并等待录音线程结束。
     */
    public void stopRecording() {
        // Clearing the flag ends the read loop, and join then blocks the caller until the worker
        // has finished its cleanup and sent message 1.
        recording = false;
        if (workerThread != null) {
            try {
                workerThread.join();
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (InterruptedException e) {
            }
        }
        // Cleared even when the join was interrupted.
        this.workerThread = null;
    }
}
