/*
 * Shows whether the organization search index is on the device and offers to download or use it.
 * On open, and again on demand, an OrgCheckTask runs on the global executor and its answer returns
 * through the main executor. updateDownloadState turns the single action button into either "use
 * index" or "download index". Downloading calls syncAndSwitchOrg and then listens for two
 * notifications: kDownloadSearchIndex drives the bar chart and kSynOrgAndSwitch reports the
 * outcome. A failure turns the button into retry and opens a dialog that offers the same retry.
 */
package im.xinda.youdu.ui.activities;

import app.activity.SdkBootstrap;
import app.chat.view.AppNavigator;
import app.dialog.AlertDialogBuilder;

import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.ui.widget.BarChart;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class SearchIndexDownloadActivity extends BaseActivity {
    public final static int requestCodeDownloadIndex = 4098;
    private RelativeLayout progressLayout;
    private BarChart progressChart;
    private TextView statusText;

    private ColorGradButton actionButton;

    /**
     * Created on the first sync failure and reused after that.
     */
    AlertDialogBuilder messageDialog;

    /**
     * Swaps the button for the progress layout and starts the sync; the outcome arrives in
     * onSyncOrgSwitchFinished.
     */
    View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            YDApiClient.INSTANCE.getModelManager().getOrgModel().syncAndSwitchOrg();
        }
    };


    /**
     * Always hides the progress layout. A downloaded index binds the button to
     * downloadClickListener, which only re-runs the check with fromUserClick true; a missing index
     * binds it to syncClickListener.
     */
    final void updateDownloadState(boolean downloaded) {
        progressLayout.setVisibility(View.GONE);

        if (downloaded) {
            statusText.setText(getString(R.string.index_downloaded));
            actionButton.setText(getString(R.string.use_index));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(downloadClickListener);
        } else {
            statusText.setText(getString(R.string.index_not_downloaded));
            actionButton.setText(getString(R.string.download_index));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(syncClickListener);
        }
    }

    View.OnClickListener downloadClickListener = v -> onDownloadClick(v);


    private void onDownloadClick(View v) {
        startOrgCheck(true);

    }

    private void onDialogAction(String action) {
        // The dialog reports the pressed button's text, so only the retry text acts; cancel does
        // nothing. Retry opens this screen through AppNavigator from the current activity and
        // restarts the sync.
        if (action.equals(getString(R.string.retry))) {
            AppNavigator.openSearchIndexDownloadPlain(SdkBootstrap.getCurrentActivity());
            YDApiClient.INSTANCE.getModelManager().getOrgModel().syncAndSwitchOrg();
        }
    }

    private void startOrgCheck(boolean fromUserClick) {
        // The global executor keeps the org model query off the UI thread; fromUserClick is only
        // carried on the task.
        TaskManager.getGlobalExecutor().post(new OrgCheckTask(this, fromUserClick));
    }

    @NotificationHandler(name = "kSynOrgAndSwitch")
    private void onSyncOrgSwitchFinished(boolean success) {
        if (success) {
            // The downloaded state is shown at once, then a fresh check runs with fromUserClick
            // false.
            updateDownloadState(true);

            startOrgCheck(false);
        } else {
            progressLayout.setVisibility(View.GONE);
            statusText.setText(getString(R.string.sync_failed));
            actionButton.setText(getString(R.string.retry));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(syncClickListener);

            if (messageDialog == null) {
                // Built on whatever activity SdkBootstrap reports as current, not necessarily this
                // one.
                messageDialog = new AlertDialogBuilder(SdkBootstrap.getCurrentActivity());
            }

            messageDialog.withTitle(getString(R.string.sync_failed))
                    .setMessage(getString(R.string.sync_failed_message))
                    .withPositiveText(getString(R.string.retry)).setNegativeText(getString(R.string.dialog_cancel));
            messageDialog.setOnButtonClickListener(this::onDialogAction);

            messageDialog.show();
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_search_index_download;
    }

    @Override
    public void findViewsId() {
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressChart = (BarChart) findViewById(R.id.progress_chart);
        List<Pair<Integer, Long>> data = new ArrayList<Pair<Integer, Long>>();
        // Pair 的first为颜色 的second 为值（long）
        data.add(new Pair<>(Color.rgb(0x51, 0x99, 0xE2), 1L));
        data.add(new Pair<>(Color.rgb(0xff, 0xff, 0xff), 0L));
        progressChart.setData(data);
        statusText = (TextView) findViewById(R.id.status_text);

        actionButton = (ColorGradButton) findViewById(R.id.action_button);
        actionButton = (ColorGradButton) findViewById(R.id.action_button);
        actionButton.setEnabled(true);
    }

    @Override
    public void loadDataAndBindListeners() {
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }


    @Override
    public void initSetting(ToolbarConfig config) {
        config.title = getString(R.string.search_index_title);
        config.navigationIcon = NavigationIcon.BACK;
    }

    @Override
    public void initSecondaryIfOvermuch() {
        // The first check runs here with fromUserClick false, so the button stays without a role
        // until that answer comes back.
        startOrgCheck(false);
    }

    @NotificationHandler(name = "kDownloadSearchIndex")
    void onDownloadProgress(double rate, double currentRate) {
        // Percent is currentRate * 100 / rate, truncated to an int. For example, rate 200 and
        // currentRate 50 give 25.
        int currentPosition = (int) ((currentRate * 100) / rate);
        progressChart.setPercent(currentPosition);
    }

}
