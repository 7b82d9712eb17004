/*
 * Shows the state of the search index download as a progress bar chart, a hint text and one
 * button. setPart calls startIndexDownload, which posts a task to the global executor; the task
 * switches back to the UI thread and calls updateDownloadState(true). That hides the progress area
 * and turns the button into "完成", which closes the screen. The other branch of updateDownloadState
 * turns the button into "下载", whose listener calls startIndexDownload again.
 * "kDownloadSearchIndex" notifications set the chart's percentage; the handlers are registered in
 * setContentView.
 */
package im.xinda.youdu.activities;

import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.helper.SearchIndexHelper;
import im.xinda.youdu.lib.executor.GlobalExecutor;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.BaseActivity.NavigationIcon;
import im.xinda.youdu.widget.BarChart;
import im.xinda.youdu.widget.ColorGradButton;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexDownloadActivity extends BaseActivity {

    private BarChart progressChart;

    RelativeLayout progressLayout;

    TextView hintView;

    ColorGradButton finishButton;

    SearchIndexHelper helper;

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.search_index_download);
        NotificationCenter.scanHandlers(this);
    }

    @Override
    public void setToolbar() {
        setToolbar("搜索数据下载", NavigationIcon.BACK);
    }

    @Override
    public void findViewIds() {
        progressLayout = (RelativeLayout) findViewById(R.id.progressRl);
        progressChart = (BarChart) findViewById(R.id.progressChart);
        List data = new ArrayList();
        // Initial chart data: a blue entry with value 1 and a white entry with value 0.
        data.add(new Pair<>(Color.rgb(81, 153, 226), 1L));
        data.add(new Pair<>(Color.rgb(255, 255, 255), 0L));
        progressChart.setData(data);

        hintView = (TextView) findViewById(R.id.tvHint);
        finishButton = (ColorGradButton) findViewById(R.id.finishBtn);
        finishButton = (ColorGradButton) findViewById(R.id.finishBtn);
        finishButton.setFocus(true);
        finishButton.setEnabled(true);
    }

    @Override
    public void bindDataAndSetListeners() {

    }

    @Override
    public void setPart() {
        startIndexDownload(false);
    }

    @NotificationHandler(name = "kDownloadSearchIndex")
    void onDownloadProgress(double totalLength, double downLoadSize) {
        // Percent of bytes received, truncated to an int; 512 of 2048 gives 25.
        int per = (int) (100.0 * downLoadSize / totalLength);
        progressChart.setPercent(per);
    }

    final void updateDownloadState(boolean completed) {
        // The progress area is hidden in both states.
        progressLayout.setVisibility(View.GONE);

        if (completed) {
            hintView.setText("索引库已下载完成");
            finishButton.setText("完成");
            finishButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each call, so the same button serves both states.
            finishButton.setOnClickListener(finishClickListener);
            return;
        }

        hintView.setText("索引库下载需要一段时间，同时需要使用一定的流量，建议在Wifi环境下下载");
        finishButton.setText("下载");
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(startClickListener);

    }

    OnClickListener finishClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    final void startIndexDownload(boolean resume) {
        // The work is posted to the shared executor, and the view update goes back through
        // runOnUiThread because views may only be changed on the main thread.
        GlobalExecutor.getGlobalExecutor().post(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateDownloadState(true);
                    }
                });
            }
        });
    }

    OnClickListener startClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startIndexDownload(false);
        }
    };

}
