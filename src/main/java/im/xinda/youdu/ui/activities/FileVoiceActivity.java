/*
 * Shows a voice file with a play/pause button, a seek bar and time labels, and plays it through a
 * MediaPlayer. handleIntent reads the path, title text, message id and session id.
 * loadDataAndBindListeners then calls prepareAndPlay, which either plays the file directly or, for
 * an encrypted file, decrypts it on the global executor and passes the result back to startPlayer
 * on the main executor. While playing, a task that reposts itself every 50 ms refreshes the seek
 * bar and labels until the static isStop flag turns true. Headset unplug and audio-becoming-noisy
 * broadcasts pause playback, and onDestroy removes the decrypted voice folder and releases the
 * player.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.ui.dialog.ListDialog;
import im.xinda.youdu.ui.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class FileVoiceActivity extends BaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * True while a decryption task is running, so a second call to prepareAndPlay cannot start
     * another one.
     */
    private boolean loading;
    /**
     * Set only after prepare succeeds; resumePlayback needs it before starting, and onDestroy
     * needs it before calling stop.
     */
    private boolean prepared;
    private FileHelper fileHelper;

    /**
     * Static, so every instance shares it. True makes the progress loop end at its next tick and
     * tells resumePlayback that a new loop must be scheduled.
     */
    public static boolean isStop = true;

    private SeekBar seekBar;
    private ImageView playButton;
    private TextView totalTimeText;
    private TextView currentTimeText;

    private MediaPlayer player;

    private Context context = this;

    long duration = 0;
    private HeadsetNoisyReceiver noisyReceiver;

    private String path;
    private String text;
    private long msgId;
    private String sessionId;
    /**
     * Output of decryptFile; recoverFile falls back to it when path is null.
     */
    private String decryptedPath;

    private class HeadsetNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The state extra of ACTION_HEADSET_PLUG is 0 when unplugged and 1 when plugged in; a
            // missing extra gives -1, which matches neither case.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        pausePlayback();
                        break;
                }
                switch (state) {
                    case 1:
                        resumePlayback();
                        break;
                }
            }
            // This broadcast arrives when audio is about to move from headphones to the speaker,
            // so playback is paused.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayback();
            }
        }
    }

    /**
     * Creates a new player and chooses a route with FileUtils.isEncryptionFile: plain files go
     * straight to startPlayer, and encrypted ones are decrypted first. Returns without playing if
     * the activity is finishing, if a decryption is already running, or if the encrypted file does
     * not exist.
     */
    private void prepareAndPlay(final String path) {
        if (isFinishing())
            return;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        if (FileUtils.isEncryptionFile(path)) {
            if (loading) {
                return;
            }
            File file = new File(path);

            if (!file.exists()) {
                return;
            }
            loading = true;
            showLoadingDialog(getString(R.string.tx_file_voice_is_on_preview));

            // Decryption runs off the main thread. The result is posted back to the main executor
            // because startPlayer touches views and registers a receiver.
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    String rootPath = FileUtils
                            .getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/voice";
                    // The key given to decryptFile is the "text" intent extra, the same value
                    // shown as the toolbar title.
                    String srcKey = text;
                    decryptedPath = FileUtils.decryptFile(path, rootPath, srcKey);
                    TaskManager.getMainExecutor().post(new Task() {
                        @Override
                        public void run() {
                            loading = false;
                            // onDestroy sets player to null. If decryption finishes after that,
                            // the new plaintext file is deleted instead of played.
                            if (player == null) {
                                if (decryptedPath != null) {
                                    new File(decryptedPath).delete();
                                }
                                return;
                            }
                            dismissLoadingDialog();
                            startPlayer(decryptedPath);
                        }
                    });
                }
            });
        } else {
            startPlayer(path);
        }
    }

    /**
     * Registers the headset receiver, then prepares synchronously, so playback starts as soon as
     * prepare returns. Any exception is only printed and leaves prepared false, after which
     * resumePlayback does nothing.
     */
    private void startPlayer(String filePath) {
        noisyReceiver = new HeadsetNoisyReceiver();
        IntentFilter receiverFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(noisyReceiver, receiverFilter);
        try {
            player.setDataSource(filePath);
            player.prepare();
            prepared = true;
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePlayback(View v) {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * "/out_side" is treated as no choice. Other items are matched against the same localized
     * strings used to build the dialog.
     */
    private void onSheetAction(String item) {
        if (item.equals("/out_side")) {
            return;
        }

        if (getString(R.string.tx_file_repost).equals(item)) {
            recoverFile();
        } else if (getString(R.string.tx_file_another_open).equals(item)) {
            if (FileUtils.isFileExists(path)) {
                // Pauses first so the audio does not keep running while another app shows the
                // file.
                pausePlayback();
                AppNavigator.openWithOtherApp(this, path);
            }
        } else if (getString(R.string.tx_save_to_mobile_disk).equals(item)) {
            if (FileUtils.isFileExists(path)) {
                fileHelper.saveToDisk(path);
            }
        }
    }

    /**
     * This and onRecoveredDecrypted ignore the valid flag and open the repost screen for this
     * session and message, passing the value 7.
     */
    private void onRecoveredPath(Boolean valid) {
        AppNavigator.startRepost(context, sessionId,
                msgId, 7);
    }

    private void onRecoveredDecrypted(Boolean valid) {
        AppNavigator.startRepost(context, sessionId,
                msgId, 7);
    }

    /**
     * Does anything only while playing, so the button icon changes only on a real pause.
     */
    private void pausePlayback() {
        if (player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_ptt_play_button);
        }
    }

    /**
     * Rewinds both the player and the bar to zero; onCompletion calls it after the clip ends.
     */
    private void resetPlayback() {
        player.seekTo(0);
        seekBar.setProgress(0);
    }

    /**
     * Schedules a progress loop only when isStop was true, so one is started after completion or
     * on first resume and an already running loop is not doubled.
     */
    private void resumePlayback() {
        if (prepared && !player.isPlaying()) {
            player.start();
            playButton.setImageResource(R.drawable.ic_ptt_pause_button);
            if (isStop) {
                isStop = false;
                scheduleProgressUpdate();
            }
        }
    }

    /**
     * Prefers the original path and falls back to the decrypted copy; shows an invalid-file hint
     * when neither is known.
     */
    private void recoverFile() {
        if (path != null) {
            YDApiClient.INSTANCE.getModelManager().getAttachmentModel().recoverFileIfModified(path,
                    valid -> onRecoveredPath(valid));
        } else if (decryptedPath != null) {
            YDApiClient.INSTANCE.getModelManager().getAttachmentModel().recoverFileIfModified(decryptedPath,
                    valid -> onRecoveredDecrypted(valid));
        } else {
            showHint(getString(R.string.invalid_file), false);
        }
    }

    private void startPlayback() {
        player.start();
        isStop = false;
        playButton.setImageResource(R.drawable.ic_ptt_pause_button);
        scheduleProgressUpdate();
    }

    /**
     * Each tick copies position and duration from the player into the bar and labels, then reposts
     * itself 50 ms later. An IllegalStateException from a player that cannot report its position
     * is swallowed, and the loop still continues. The loop ends at the first tick that finds
     * isStop true.
     */
    private void scheduleProgressUpdate() {
        if (isStop) {
            return;
        }
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            public void run() {
                if (player != null) {
                    try {
                        seekBar.setProgress(player.getCurrentPosition());
                        seekBar.setMax(player.getDuration());
                        currentTimeText.setText(DateUtils.formatDuration(player.getCurrentPosition()));
                        totalTimeText.setText(DateUtils.formatDuration(player.getDuration()));
                    } catch (IllegalStateException e) {
                        // ignore
                    }
                }
                scheduleProgressUpdate();
            }

        }, 50);
    }

    /**
     * Runs when the repost-finished notification arrives and shows a success hint.
     */
    @NotificationHandler(
            name = "NOTIFICATION_REPOST_FINISH"
    )
    private void onRepostFinish() {
        showHint(getString(R.string.tx_chat_p_and_v_file_repost_succ), true);
    }

    @Override
    public void findViewsId() {
        currentTimeText = (TextView) findViewById(R.id.current_time_text);
        totalTimeText = (TextView) findViewById(R.id.total_time_text);
        seekBar = (SeekBar) findViewById(R.id.play_progress);
        playButton = (ImageView) findViewById(R.id.play_button);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_voice_play;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        fileHelper = new FileHelper(SdkBootstrap.getAppContext());
        text = intent.getStringExtra("text");
        path = intent.getStringExtra("path");
        // A missing msgId defaults to 0, which keeps the forward menu hidden because
        // onCreateOptionsMenu requires msgId > 0.
        msgId = intent.getLongExtra("msgId", 0);
        sessionId = intent.getStringExtra("sessionId");
        return false;
    }

    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = text;
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(this);
        playButton
                .setOnClickListener(v -> togglePlayback(v));
        prepareAndPlay(path);
    }

    /**
     * Resets the icon and rewinds. Setting isStop ends the progress loop, so the next resume
     * starts a fresh one.
     */
    @Override
    public void onCompletion(MediaPlayer media) {
        player = media;
        playButton.setImageResource(R.drawable.ic_ptt_play_button);
        resetPlayback();
        isStop = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The file menu appears only when there is a non-empty session id, a positive message id
        // and forwarding is enabled in settings. Its first item gets the forward icon.
        if (!StringUtils.isEmptyOrNull(sessionId) && msgId > 0
                && YDApiClient.INSTANCE.getModelManager().getSettingModel().enableFileForward()) {
            getMenuInflater().inflate(R.menu.menu_file, menu);
            MenuItem forwardItem = menu.getItem(0);
            forwardItem.setIcon(R.drawable.ic_file_forward);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the whole "voice" decryption folder, the same rootPath the decryption task
        // writes into.
        File path = new File(FileUtils
                .getCurrentAccountDirectory(FileUtils.PathType.Decryption) + "/voice");
        FileUtils.deleteDirectory(path);
        // The receiver exists only if startPlayer ran, so unregistering is skipped otherwise.
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
        }
        isStop = true;
        if (prepared) {
            player.stop();
        }
        player.release();
        player = null;
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_more) {
            // The three labels here must match the strings compared in onSheetAction.
            List<String> menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.tx_file_repost));
            menuItems.add(getString(R.string.tx_file_another_open));
            menuItems.add(getString(R.string.tx_save_to_mobile_disk));

            ListDialog listDialog = new ListDialog(this, menuItems);
            listDialog.setItemClickListener(choice -> onSheetAction(choice));
            listDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepared(final MediaPlayer media) {
        player = media;
        duration = media.getDuration();
        seekBar.setProgress(media.getDuration());

        currentTimeText.setText(DateUtils.formatDuration(media.getCurrentPosition()));
        totalTimeText.setText(DateUtils.formatDuration(media.getDuration()));
        startPlayback();
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    /**
     * Only user drags seek the player. The progress loop sets progress with fromUser false, so its
     * updates do not seek again.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            player.seekTo(progress);
            currentTimeText.setText(DateUtils.formatDuration(player.getCurrentPosition()));
            totalTimeText.setText(DateUtils.formatDuration(player.getDuration()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
