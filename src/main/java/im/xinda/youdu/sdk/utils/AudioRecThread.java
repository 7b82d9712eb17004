/*
 * Records microphone audio into an encoder on a lower-priority thread of its own. It plays audio
 * attachments by decrypting and decoding them and streaming the result to an AudioTrack, inside
 * tasks posted to a serial queue keyed by file id. Both paths hold the shared wake lock while they
 * run and report to a caller's Handler with the MSG_ constants. Volatile flags let other threads
 * stop or pause the loops: stopAudioRec clears its flag and joins the thread, and stopAudioPlay
 * clears its flag and calls retrieve on the queue.
 */
package im.xinda.youdu.sdk.utils;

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
import im.xinda.youdu.sdk.model.CodecHolder;
import im.xinda.youdu.sdk.model.ModelHolder;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.SerialOperationManager;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;

import res.ResKeys;

public class AudioRecThread implements AudioTrack.OnPlaybackPositionUpdateListener {

	static final String TAG = "AudioRecThread:";


	private Thread thread;

	public static final int MSG_AUDIO_REC_FINISH = 1;
	public static final int MSG_AUDIO_PLAY_FINISH = 2;

	public static final int MSG_AUDIO_VOLUME_UPDATE = 3;
	public static final int MSG_AUDIO_PLAY_START = 4;
	public static final int MSG_AUDIO_UPDATE_PROGRESS = 5;

	private volatile boolean audioRecContinue = false;
	private volatile boolean audioPlayContinue = false;
	private volatile boolean isPause = false;

	private AudioTrack audioTrack;
	private AudioRecord audioRecord;

	private PowerManager.WakeLock wl;
	private Object waitObj;

	private long startPlayMilli = 0;
	private long playUpdatePeriodAmass = 0;

	private long timeMarkAttendModified = 0;
	private int markPos = 0;
	private int markMill = 200;

	private String playingFileId;
	SerialOperationManager serialExecutor;

	public AudioRecThread(PowerManager.WakeLock wakeLock) {
		wl = wakeLock;
		waitObj = new Object();

		serialExecutor = SerialOperationManager.createSerialOperationManager("AudioPlayerThread");
		serialExecutor.setReportInterrupt(false);
	}

	/**
	 * A new Thread takes its creator's priority, so this one runs one step lower. It is kept in
	 * thread so that stopAudioRec can join it.
	 */
	private void startLowPriorityNewThread(Runnable runnable) {
		thread = new Thread(runnable);
		int pri = thread.getPriority();
		thread.setPriority(pri - 1);
		pri = thread.getPriority();
		thread.start();
	}


	public String getPathAndDownloadFile(String fileId) {
		return ModelHolder.get().getAttachmentModel().getLocalPath(fileId);
	}

	public boolean isPlaying() {
		return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		timeMarkAttendModified = System.currentTimeMillis() - markMill;
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		try {
			playUpdatePeriodAmass += 25;
			long posCur = System.currentTimeMillis();
			long realPos = track.getPlaybackHeadPosition() / 8L;
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	/**
	 * Setting isPause makes the play loop sleep in 300 ms steps instead of decoding. The track
	 * itself is paused only while it is playing.
	 */
	public void pause() {
		isPause = true;
		if (audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.pause();
		}

	}

	/**
	 * Clearing the flag lets the sleeping play loop carry on within about 300 ms. The track is
	 * restarted only if it is paused.
	 */
	public void resume() {
		isPause = false;

		if (audioTrack != null
				&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			audioTrack.play();
		}

	}
	/**
	 * Builds the playback task and posts it under fileId. The task records fileId as the playing
	 * id only when it runs, so the retrieve call below uses the previously started id.
	 */
	public void startAudioPlay(final Context context,
							   final int streamType, final String fileId, final Handler feedbackHandler) {
		OperationTask<Void> task = new OperationTask<Void>(new YDCallable<Void>() {
			@Override
			public Void call() throws Exception {
				Logger.info("play fileID" + fileId);
				setPlayingFileId(fileId);
				isPause = false;
				String audioPath = getPathAndDownloadFile(fileId);
				if (audioPath != null && audioPath.length() != 0 && new File(audioPath).exists()) {

					// 开始进行播放
					String decrypTmpFile = FileUtils.decryptFile(audioPath, FileUtils.getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/audio", fileId);
					// A failed decryption is reported on the main executor, and only when an
					// EventImpl is registered.
					if (decrypTmpFile == null) {
						TaskManager.getMainExecutor().post(new Task() {
							@Override
							public void run() throws Exception {
								EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
								if (eventImpl != null) {
									eventImpl.onPlayAudioFailure(RUtilsKt.getString(ResKeys.DECRYPT_FAILED_TIP));
								}
							}
						});
						return null;
					}


					AudioDecoder audioDec = CodecHolder.get().createDecoder(decrypTmpFile);

					// The lock is released in the finally block, so every exit from the try,
					// including an early return or an exception, gives it back.
					wl.acquire();
					try {

					int bufferSamples = AudioTrack.getMinBufferSize(16000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT);

					audioTrack = new AudioTrack(streamType, 16000,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufferSamples,
							AudioTrack.MODE_STREAM);

					if (audioTrack == null) {
						return null;
					}

					audioPlayContinue = true;

					Logger.info("playing" + fileId);

					long decryptedLen = FileUtils
							.getFileLength(decrypTmpFile) - 9;
					feedbackHandler
							.sendEmptyMessage(MSG_AUDIO_PLAY_START);

					int bytesPlayed = 0;

					while (audioPlayContinue) {
						// A stop during pause, or an interrupted sleep, leaves isPause true, and
						// the check after this loop then ends playback.
						while (isPause && audioPlayContinue) {
							try {
								Thread.sleep(300);
							} catch (Exception e) {
								break;
							}
						}
						if (isPause) {
							break;
						}

						byte[] audioBuf = audioDec
								.Decode(FRAME_SIZE);

						if (null != audioBuf && audioBuf.length > 0) {
							// play() is called once, before the first frame is written. If the
							// track cannot start, the loop ends.
							if (bytesPlayed == 0) {
								try {
									audioTrack.play();

								} catch (IllegalStateException e) {
									Logger.error(e);
									break;
								}
							}
							audioTrack.write(audioBuf, 0, audioBuf.length);

							bytesPlayed += audioBuf.length;
							// For example, 6400 bytes played gives about 410.
							int timeElapsed = (int) (bytesPlayed * 0.0640625);

							// Progress is sent only when timeElapsed / 41 is a multiple of 4. arg1
							// is timeElapsed * 100 / decryptedLen, the file length minus 9, so 410
							// against 8200 reports 5.
							if ((timeElapsed / 41) % 4 == 0) {
								Message msg = Message.obtain();
								msg.what = MSG_AUDIO_UPDATE_PROGRESS;
								msg.arg1 = (int) (timeElapsed * 100 / decryptedLen);

								feedbackHandler.sendMessage(msg);
							}

						} else {
							break;
						}

					}

					} finally {
						// pause() is guarded by the initialized state. Flush and release run
						// whenever a track exists.
						if (audioTrack != null) {
							if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
								audioTrack.pause();
							}
							audioTrack.flush();
							audioTrack.release();
						}
						wl.release();
					}

					feedbackHandler.sendEmptyMessage(MSG_AUDIO_PLAY_FINISH);
				} else {
					// When the attachment's state is NOT_EXIST_IN_SVR the user sees the not-exist
					// tip, and for any other state the load-failed tip.
					Attachment attachment = ModelHolder.get().getAttachmentModel().requestFile(fileId);
					final String tip;
					if (attachment.getFileState() == Attachment.AttachmentState.NOT_EXIST_IN_SVR.getValue()) {
						tip = RUtilsKt.getString(ResKeys.NOT_EXIST_TIP);
					} else {
						tip = RUtilsKt.getString(ResKeys.LOAD_FAILED_TIP);
					}
					TaskManager.getMainExecutor().post(new Task() {
						@Override
						public void run() throws Exception {
							EventImpl eventImpl = YDApiClient.INSTANCE.getEventImpl();
							if (eventImpl != null) {
								eventImpl.onPlayAudioFailure(tip);
							}
						}
					});
				}
				return null;
			}
		});
		if (getPlayingFileId() != null) {
			serialExecutor.retrieve(getPlayingFileId(), true);
		}
		serialExecutor.post(fileId, task);
	}
	/**
	 * 640 bytes of 16-bit mono PCM are 320 samples, which is 20 ms at 16000 Hz. This size is used
	 * both for decoding and for each record read.
	 */
	static final int FRAME_SIZE = 640;

	public void startAudioRec(final String audioFname,
							  final int audioSource,
							  final Handler feedbackHandler) {
		startLowPriorityNewThread(new Runnable() {
			@Override
			public void run() {
				int bufferSamples = AudioRecord.getMinBufferSize(16000,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

				audioRecord = new AudioRecord(audioSource, 16000,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSamples);

				if (audioRecord == null) {
					return;
				}
				byte[] audioRecBuf = new byte[FRAME_SIZE];

				wl.acquire();

				AudioEncoder encoder = CodecHolder.get()
						.createEncoder(audioFname);
				audioRecContinue = true;

				try {
					audioRecord.startRecording();
				} catch (IllegalStateException e) {

				}

				long lastVolUpdateMill = 0;
				while (audioRecContinue) {

					try {
						int readSize = audioRecord.read(audioRecBuf, 0,
								audioRecBuf.length);

						if (readSize == AudioRecord.ERROR_INVALID_OPERATION
								|| readSize == AudioRecord.ERROR_BAD_VALUE) {
							break;
						}

						// Only full 640-byte reads are measured and encoded, and shorter reads are
						// dropped.
						if (readSize == FRAME_SIZE) {
							long v = 0;
							// 将 buffer 内容取出，进行平方和运算
							for (int i = 0; i < audioRecBuf.length; i++) {
								if (i % 2 == 1) {
									// Samples are little-endian: a low byte of 0x10 and a high
									// byte of 0x01 give 272, which adds 73984 to v.
									short value = (short) ((audioRecBuf[i - 1] & 0x000000FF)
											| ((audioRecBuf[i] & 0x000000FF) << 8));
									v += (long) (value * value);
								}
							}
							// 平方和除以数据总长度，得到音量大小。

							if (System.currentTimeMillis()
									- lastVolUpdateMill > 120) {
								// Sent at most once per 120 ms: v of 64000 over 640 bytes gives
								// 20. A silent frame makes v zero, so log10 returns negative
								// infinity and the int cast gives Integer.MIN_VALUE.
								double db = Math.log10(v / (double) readSize) * 10;
								Message m = Message.obtain();
								m.what = MSG_AUDIO_VOLUME_UPDATE;
								m.obj = (int) db;
								feedbackHandler.sendMessage(m);

								lastVolUpdateMill = System
										.currentTimeMillis();

							}
							encoder.Encode(audioRecBuf, audioRecBuf.length);

						}
					} catch (Exception e) {
						// An exception is logged and the loop keeps reading until the flag is
						// cleared.
						Logger.error(e);
					}
				}

				try {

					audioRecord.stop();

				} catch (IllegalStateException e) {

				}

				audioRecord.release();
				wl.release();

				feedbackHandler.sendEmptyMessage(MSG_AUDIO_REC_FINISH);

			}
		});

	}

	/**
	 * Does nothing before any playback has started. Clearing the flag ends the play loop after its
	 * current frame.
	 */
	public void stopAudioPlay() {
		if (getPlayingFileId() != null) {
			audioPlayContinue = false;
			serialExecutor.retrieve(getPlayingFileId(), true);
		}
	}

	/**
	 * Blocks until the recording thread has finished its own cleanup. An interrupt while waiting
	 * is swallowed, and thread is cleared either way.
	 */
	public void stopAudioRec() {
		audioRecContinue = false;

		if (thread != null) {
			try {
				thread.join();
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
			} catch (InterruptedException e) {

			}
		}

		thread = null;
	}

	public String getPlayingFileId() {
		return playingFileId;
	}

	public boolean isAudioPlayContinue() {
		return audioPlayContinue;
	}

	public void setPlayingFileId(String playingFileId) {
		this.playingFileId = playingFileId;
	}

}
