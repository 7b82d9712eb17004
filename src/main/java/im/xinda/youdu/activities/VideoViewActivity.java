/*
 * Plays a video clip in a VideoView with a seek bar, a play button and time labels, and offers
 * saving the clip to the gallery. If the intent carries a "videoPath", the clip plays at once.
 * Otherwise LoadVideoTask is posted, and download progress for the matching "fileId" arrives
 * through the DOWNLOAD_ATTACHMENT_PROGRESS notification and fills a sector chart. Once the player
 * is prepared, playback starts and a 50 ms progress task is scheduled on the main executor while
 * the static isIdle flag is false; completion and onDestroy set it back to true. A receiver for
 * noisy-audio and headset-plug broadcasts is registered in setContentView and unregistered in
 * onDestroy.
 */
package im.xinda.youdu.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.util.StringUtils;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.utils.TimeUtils;
import im.xinda.youdu.widget.SectorProgressView;

import java.io.File;

public class VideoViewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    VideoView videoView;
    TextView currentPosView;
    TextView durationView;
    SeekBar seekBar;
    private boolean userSeeking;
    String videoPath;
    private FrameLayout mainLayout;
    LinearLayout bottomLayout;

    RelativeLayout progressLayout;
    ImageView videoImage;
    private ImageView playButton;
    SectorProgressView progressChart;

    MediaPlayer mediaPlayer;
    /**
     * Static, so every instance of this activity shares it; false means the progress task keeps
     * being scheduled.
     */
    public static boolean isIdle = true;
    boolean controlsShown;
    String fileId;
    String fileName;
    /**
     * Clip length in milliseconds from the prepared player; 0 until onPrepared.
     */
    long duration = 0L;
    private NoisyAudioReceiver noisyReceiver;

    @Override
    public String getTag() {
        return "VideoViewActivity";
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.videoview);
        // Scans this object so its @NotificationHandler method can receive download progress.
        NotificationCenter.scanHandlers(this);
        noisyReceiver = new NoisyAudioReceiver(this);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Paired with the unregisterReceiver call in onDestroy; unregistering a receiver that was
        // never registered throws.
        registerReceiver(noisyReceiver, filter);
    }

    @Override
    public void setToolbar() {

    }

    @Override
    public void findViewIds() {
        videoView = (VideoView) findViewById(R.id.videoView);
        currentPosView = (TextView) findViewById(R.id.tvCurPos);
        durationView = (TextView) findViewById(R.id.tvDuration);
        seekBar = (SeekBar) findViewById(R.id.sbPlayCtrl);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        mainLayout = (FrameLayout) findViewById(R.id.flMain);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgress);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        videoImage = (ImageView) findViewById(R.id.video_img);

        progressChart = (SectorProgressView) progressLayout.findViewById(R.id.progressChart);
        progressChart.setBorderColor(Color.rgb(0xe6, 0xff, 0xff));
        progressChart.setProgressBarColor(Color.argb(0xe6, 0xff, 0xff, 0xff));
        progressChart.setBorder(DensityUtils.dip2px(this, 1.5f));
        progressChart.setProgressBarWidth(DensityUtils.dip2px(this, 3f));
        progressChart.setTextColor(Color.WHITE);
    }

    @Override
    public void bindDataAndSetListeners() {
        fileId = getIntent().getStringExtra("fileId");
        fileName = getIntent().getStringExtra("fileName");
        videoPath = getIntent().getStringExtra("videoPath");
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new PlayButtonClickListener(this));

        mainLayout.setOnClickListener(new VideoClickListener(this));

        mainLayout.setOnLongClickListener(new VideoLongClickListener(this));

        // An empty or missing path means the clip is not local yet, so it is fetched instead of
        // played.
        if (StringUtils.isEmptyOrNull(videoPath)) {
            initToolbarViews();
        } else {
            startPlayback(videoPath);
        }
    }

    private void initToolbarViews() {
        GlobalExecutor.getGlobalExecutor().post(new LoadVideoTask(this));
    }

    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    public void updateForDownload(String taskId, double total, double progress) {
        // Only progress for this screen's file counts. percent = progress*100/total, so 512 of
        // 2048 gives 25. The clamp keeps the value in 0..100: 300 of 200 (150) shows 100, and a
        // zero total (infinity or NaN cast to int) ends up as 100 or 0.
        if (taskId.equals(fileId)) {
            int percent = (int) (progress * 100 / total);
            percent = Math.min(100, Math.max(0, percent));
            progressLayout.setVisibility(View.VISIBLE);
            progressChart.setVisibility(View.VISIBLE);
            progressChart.setPercent(percent);
        }
    }

    /**
     * Pausing only swaps to the play icon and leaves isIdle unchanged.
     */
    final void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.a12000_009);
        }
    }
    final void resumeVideo() {
        if (!videoView.isPlaying()) {
            videoView.start();
            playButton.setImageResource(R.drawable.a12000_010);
            // Schedules the progress task only when it is not already flagged as running, so
            // resuming does not start a second chain.
            if (isIdle) {
                isIdle = false;
                scheduleProgressUpdate();
            }
        }
    }

    /**
     * Loads the clip and registers the listeners; onPrepared then starts playback. The download
     * chart is hidden and the bottom controls fade in over 300 ms.
     */
    private void startPlayback(String videoPath) {
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(lp);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        AnimationUtils2.setAlphaOut(progressLayout, 300L);
        progressChart.setVisibility(View.GONE);
        AnimationUtils2.setAlphaIn(bottomLayout, 300L, new BottomBarFadeInListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag stops the progress task from being rescheduled, for this
        // instance or the next one.
        isIdle = true;
        unregisterReceiver(noisyReceiver);
    }

    @Override
    public void setPart() {

    }

    /**
     * Marks playback active before scheduling, because scheduleProgressUpdate posts nothing while
     * isIdle is true.
     */
    private void startPlayer() {
        videoView.start();
        isIdle = false;
        playButton.setImageResource(R.drawable.a12000_010);
        scheduleProgressUpdate();
    }

    /**
     * The 50 ms delay sets how often the seek bar and time label refresh while playing.
     */
    final void scheduleProgressUpdate() {
        if (!isIdle) {
            GlobalExecutor.getMainExecutor().postDelayed(new ProgressUpdateTask(this), 50L);
        }
    }

    /**
     * Rewinds to the start so the clip can be replayed after completion.
     */
    private void resetPlayback() {
        if (videoView != null) {
            videoView.seekTo(0);
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        duration = mediaPlayer.getDuration();
        // The seek bar max equals the duration, so its progress is a position in milliseconds: on
        // a 60000 ms clip, dragging to 15000 seeks 15 s in.
        seekBar.setMax(mediaPlayer.getDuration());
        currentPosView.setText(TimeUtils.getTimeStr(mediaPlayer.getCurrentPosition()));
        durationView.setText(TimeUtils.getTimeStr(mediaPlayer.getDuration()));
        startPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mediaPlayer = mp;
        playButton.setImageResource(R.drawable.a12000_009);
        resetPlayback();
        // Going idle ends the progress loop until resumeVideo or a new prepare starts it again.
        isIdle = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled here, so the player's default error handling
        // runs.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; programmatic calls such as setProgress(0) in resetPlayback
        // arrive with fromUser false. Nothing happens before onPrepared has stored the player.
        if (fromUser) {
            if (videoView != null && mediaPlayer != null) {
                videoView.seekTo(progress);
                currentPosView.setText(TimeUtils.getTimeStr(mediaPlayer.getCurrentPosition()));
                durationView.setText(TimeUtils.getTimeStr(mediaPlayer.getDuration()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
    }

    /**
     * Shows a sheet with a cancel button and one other button; SaveVideoSheetListener handles the
     * choice with the clip path.
     */
    final void showSaveDialog(final String videoPath) {
        com.a.a.a.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setTag("")
                .setOtherButtonTitles("保存到相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new SaveVideoSheetListener(this, videoPath)).show();
    }

    /**
     * The save runs as a task on the global executor, not in the sheet callback.
     */
    final void saveToAlbum(final String videoPath) {
        GlobalExecutor.getGlobalExecutor().post(new SaveToAlbumTask(this, videoPath));
    }

    /**
     * Builds MediaStore-style columns for the file: its name as title and display name, the same
     * time for taken, modified and added, its absolute path and its byte length. The MIME type is
     * always video/3gp, whatever the file holds.
     */
    public static ContentValues getVideoContentValues(File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/3gp");
        values.put("datetaken", Long.valueOf(time));
        values.put("date_modified", Long.valueOf(time));
        values.put("date_added", Long.valueOf(time));
        values.put("_data", file.getAbsolutePath());
        values.put("_size", Long.valueOf(file.length()));
        return values;
    }

}
