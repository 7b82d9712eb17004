/*
 * Deletes temporary files the first time the screen starts and animates a bar toward 100 percent
 * while deletion runs. It then shows how storage splits between the app, the rest of the system
 * and free space, plus a count and size of what was deleted. Progress comes both from the
 * clearTemporaryFile callback, which is wrapped in a ResultTask on the main executor, and from
 * notification handlers; both write targetPercent, deleteFinished and the one-month figures. A 17
 * ms handler loop in animateProgress moves currentPercent toward targetPercent and calls
 * showResult once it is at 100 and deletion has finished. The clear button opens a file browser
 * with request code DEEP_AT, and an OK result refreshes the storage figures.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.utils.ViewAnimations;
import im.xinda.youdu.ui.widget.BarChart;
import im.xinda.youdu.ui.widget.ScanProgressView;
import im.xinda.youdu.ui.widget.SectorChart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.chat.view.AppNavigator;
import im.xinda.youdu.R;

public class FileCacheClearActivity extends BaseActivity implements View.OnClickListener {
    private SectorChart sectorChart;
    private BarChart barChart;
    private ScanProgressView scanProgress;

    private TextView percentText;
    private TextView deletedSummaryText;
    private TextView usedSizeValueText;
    private TextView usedSizeUnitText;
    private TextView totalSizeValueText;
    private TextView totalSizeUnitText;
    private TextView freeSizeValueText;
    private TextView freeSizeUnitText;
    private TextView clearButton;
    private TextView scanHintText;
    private TextView versionText;

    private ListView listView;
    private LinearLayout resultLayout;
    private FrameLayout scanLayout;

    /**
     * Filled by the asynchronous countYouduUsable callback; systemUsedSize counts all used space,
     * including the app's share.
     */
    private long youduUsedSize;
    private long systemUsedSize;
    private long freeSpace;

    private int currentPercent;
    /**
     * Left package-private so that ResultTask in the same package can write these values directly.
     */
    int targetPercent;
    boolean deleteFinished;
    long oneMonthFileSize;
    int oneMonthFileCount;

    /**
     * onStart runs every time the screen returns to the foreground, so this flag limits clearing
     * to once per activity instance.
     */
    private boolean clearStarted;
    /**
     * Reset by each refreshStorageStats call, so updateSizeTexts fills the texts and starts the
     * sector animation at most once per refresh.
     */
    private boolean statsShown;

    private Handler handler = new Handler();

    /**
     * Request code passed to the file browser and matched in onActivityResult.
     */
    public static final int DEEP_AT = 5;

    @Override
    public void findViewsId() {

        listView = findViewById(R.id.cacheList);

        View headerView = LinearLayout.inflate(this, R.layout.file_cache_clear_header, null);

        sectorChart = headerView.findViewById(R.id.sectorChart);
        scanProgress = headerView.findViewById(R.id.scanProgress);
        clearButton = headerView.findViewById(R.id.clearButton);
        barChart = headerView.findViewById(R.id.barChart);
        scanHintText = headerView.findViewById(R.id.scanHint);
        scanLayout = headerView.findViewById(R.id.scanLayout);
        percentText = headerView.findViewById(R.id.percentText);
        resultLayout = headerView.findViewById(R.id.resultLayout);
        deletedSummaryText = headerView.findViewById(R.id.deletedSummary);
        usedSizeValueText = headerView.findViewById(R.id.usedSizeValue);
        versionText = headerView.findViewById(R.id.appName);
        usedSizeUnitText = headerView.findViewById(R.id.usedSizeUnit);
        totalSizeValueText = headerView.findViewById(R.id.totalSizeValue);
        totalSizeUnitText = headerView.findViewById(R.id.totalSizeUnit);
        freeSizeValueText = headerView.findViewById(R.id.freeSizeValue);
        freeSizeUnitText = headerView.findViewById(R.id.freeSizeUnit);


        // The header carries the whole visible layout; the list itself has no adapter and no rows.
        listView.addHeaderView(headerView);
        listView.setBackgroundColor(getResources().getColor(R.color.cacheListBackground));

        listView.setAdapter(null);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_file_cache_clear;
    }

    @Override
    public void initSecondaryIfOvermuch() {
    }

    public void initScanView() {
        scanProgress.setPadding(36);
        scanProgress.setBackgroundColor(Color.WHITE);
        scanProgress.setBorderColor(colorOf(R.color.scanBorder));
        scanProgress.setBorderWidth(ResourceUtils.dp2px(5.0F));
        scanProgress.setRunAngle(45.0F);
        scanProgress.setRunColor(colorOf(R.color.scanRun));
        scanProgress.setText(getString(R.string.cacheScanning));
        scanProgress.setTextColor(colorOf(R.color.scanText));
        scanProgress.setTextSize(ResourceUtils.sp2px(13.0F));
        scanProgress.startScan();
    }

    @Override
    public void initSetting(ToolbarConfig toolbarConfig) {
        toolbarConfig.title = getString(R.string.fileCacheClearTitle);
        toolbarConfig.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void loadDataAndBindListeners() {
        initScanView();
        // With false, the count callback only stores the size; the texts are filled after
        // showResult refreshes with true.
        refreshStorageStats(false);

        List<Pair<Integer, Long>> barItems = new ArrayList<>();
        barItems.add(new Pair<Integer, Long>(Color.rgb(0x51, 0x99, 0xE2), 1L));
        barItems.add(new Pair<Integer, Long>(Color.rgb(0xff, 0xff, 0xff), 0L));
        barChart.setData(barItems);

        clearButton.setOnClickListener(this);

        versionText.setText(LanguageUtil.getAppName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the browser opened with DEEP_AT refreshes the storage figures.
        if (requestCode == DEEP_AT && resultCode == RESULT_OK) {
            refreshStorageStats(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearButton) {
            AppNavigator.openFileBrowser(this, "", -1, true, 1, 3, DEEP_AT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!clearStarted) {
            clearStarted = true;
            startClearing();
        }
    }

    @Override
    public boolean handleIntent(Intent intent) {

        return false;
    }

    private void startClearing() {
        // Both percents are reset before the first tick, so the bar starts at zero.
        targetPercent = 0;
        currentPercent = 0;
        scheduleProgressTick();
        // Each callback result goes through onClearResult, which posts a ResultTask to the main
        // executor, so the fields the tick loop reads are written there.
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel().clearTemporaryFile((pair) -> onClearResult(pair));
    }

    private void onClearResult(Pair pair) {
        TaskManager.getMainExecutor().post(new ResultTask(this, pair));
    }

    private void onYouduUsableCounted(boolean update, Long size) {
        youduUsedSize = size;
        if (update) {
            updateSizeTexts();
        }

    }

    /**
     * Moves at most 2 points per 17 ms tick and never past targetPercent; for example, current 96
     * with target 100 goes to 98 and then 100. Below 100 it keeps ticking while waiting for a
     * higher target. At 100 it keeps polling until deleteFinished is set, then calls showResult
     * and stops rescheduling.
     */
    private void animateProgress() {
        if (currentPercent == 100) {
            if (!deleteFinished) {
                scheduleProgressTick();
            } else {
                showResult();
            }
        } else {
            currentPercent = Math.min(currentPercent + 2, targetPercent);
            barChart.setPercent(currentPercent);
            scheduleProgressTick();
        }
    }

    private void refreshStorageStats(boolean update) {
        statsShown = false;

        List<Pair<Integer, Long>> sectorItems = new ArrayList<>();
        File sdcard = new File(FileUtils.FILE_ROOT);
        // The sector items below read youduUsedSize as it stands when they are built, which is
        // whatever the last finished count stored.
        YDApiClient.INSTANCE.getModelManager().getAttachmentModel().countYouduUsable((l) -> onYouduUsableCounted(update, l));
        // Total space minus usable space gives all used space on the volume, including what the
        // app uses.
        systemUsedSize = sdcard.getTotalSpace() - sdcard.getUsableSpace();
        freeSpace = sdcard.getUsableSpace();

        sectorItems.add(new Pair<>(colorOf(R.color.appStorage), youduUsedSize));
        // Subtracting the app's share keeps the three slices summing to the volume's total space.
        sectorItems.add(new Pair<>(Color.rgb(0x89, 0xc5, 0xe1), systemUsedSize - youduUsedSize));
        sectorItems.add(new Pair<>(Color.rgb(0xdb, 0xe9, 0xf7), freeSpace));
        sectorChart.setData(sectorItems);
        sectorChart.setMainColor(colorOf(R.color.appStorage));
    }

    private void updateSizeTexts() {

        if (statsShown) {
            return;
        }

        // A zero size means no count has arrived yet, so the texts wait for a later callback;
        // statsShown stays false so that call can still fill them.
        if (youduUsedSize == 0) {
            return;
        }

        // Relies on the formatted size being a number and a unit separated by one space, for
        // example "12.3 MB" split into "12.3" and "MB".
        String[] sizeParts = DisplayUtils.formatFileSize(youduUsedSize).split(" ");
        String sizeNumber = sizeParts[0];
        String unit = sizeParts[1];
        usedSizeValueText.setText(sizeNumber);
        usedSizeUnitText.setText(unit);

        sizeParts = DisplayUtils.formatFileSize(systemUsedSize).split(" ");
        sizeNumber = sizeParts[0];
        unit = sizeParts[1];
        totalSizeValueText.setText(sizeNumber);
        totalSizeUnitText.setText(unit);

        sizeParts = DisplayUtils.formatFileSize(freeSpace).split(" ");
        sizeNumber = sizeParts[0];
        unit = sizeParts[1];
        freeSizeValueText.setText(sizeNumber);
        freeSizeUnitText.setText(unit);

        sectorChart.startAnimation();
        statsShown = true;
    }

    private void showResult() {
        resultLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        scanHintText.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        // The space is removed for the summary, so "12.3 MB" appears as "12.3MB".
        deletedSummaryText.setText(getString(R.string.deletedFilesSummary, oneMonthFileCount + "", DisplayUtils.formatFileSize(oneMonthFileSize).replace(" ", "")));

        scanProgress.stopScan();

        // Refreshes with update true, so the count callback fills the size texts and starts the
        // sector animation.
        refreshStorageStats(true);


        // ceil makes any nonzero app usage show at least 1. systemUsedSize already holds the app's
        // usage. For example, app 1, system 30 and free 20 give 100/50 = 2. Up to 10 uses the low
        // wording.
        int percent = (int) Math.ceil((youduUsedSize * 100.0) / (systemUsedSize + freeSpace));
        // Shares of 10 or less use the low wording and anything above uses the high one.
        if (percent <= 10) {
            percentText.setText(getString(R.string.appStoragePercentLow, LanguageUtil.getAppName(), percent + ""));
        } else {
            percentText.setText(getString(R.string.appStoragePercentHigh, LanguageUtil.getAppName(), percent + ""));
        }


        ViewAnimations.fadeIn(resultLayout, 250L);
        ViewAnimations.fadeIn(clearButton, 250L);
    }


    private void scheduleProgressTick() {
        // 17 ms is about one frame at 60 frames per second.
        handler.postDelayed(this::animateProgress, 17L);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the loop stops touching this activity's views after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @NotificationHandler(name = "NOTIFICATION_DELETE_FILE__OF_ONE_MONTH_EARLIEAR_PROGRESS")
    private void onOneMonthPercent(int percent) {
        // This sets the target separately from the callback path; whichever write comes last wins.
        targetPercent = percent;
    }

    @NotificationHandler(name = "NOTIFICATION_ONE_MONTH_EARLIEAR_FILE_DELETE_FINISHED")
    private void onOneMonthFinished(long size, int count) {
        // deleteFinished is set either here or when ResultTask sees a value of 100. That lets the
        // tick loop leave its wait at 100.
        deleteFinished = true;
        oneMonthFileCount = count;
        oneMonthFileSize = size;
    }

    @NotificationHandler(name = "NOTIFICATION_TOTAL_FILE_LENGTH_OF_ONE_MONTH_EARLIEAR")
    private void onOneMonthTotal(long size) {

    }
}
