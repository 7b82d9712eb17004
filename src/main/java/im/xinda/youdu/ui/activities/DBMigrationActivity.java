/*
 * Shows progress while local databases are encrypted and attachments are migrated, then opens
 * LaunchActivity. The steps run in a fixed chain. startMigration encrypts the databases when
 * DBMigrationModel says it is needed and continues in onEncryptDone. runMigration then migrates
 * attachments and feeds the percent to the bar chart, and launchMainAfterDelay opens
 * LaunchActivity 3 seconds later on the main executor. Each step is skipped when it is not needed,
 * so every path ends in launchMainAfterDelay.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.AttachmentMigrator;
import im.xinda.youdu.sdk.utils.DBMigrationModel;
import im.xinda.youdu.sdk.utils.MigrationCallback;
import im.xinda.youdu.ui.widget.BarChart;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

public class DBMigrationActivity extends BaseActivity {
    private TextView titleView;
    private BarChart progressChart;
    private TextView statusView;

    @Override
    public int getContentViewId() {
        return R.layout.activity_db_migration;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public void findViewsId() {
        titleView = findViewById(R.id.migration_title_view);
        progressChart = findViewById(R.id.progress_chart);
        statusView = findViewById(R.id.status_view);
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void loadDataAndBindListeners() {
        // The chart starts with two entries: indigo with value 1 and faded indigo with value 0.
        List<Pair<Integer, Long>> data = new ArrayList<>();
        data.add(new Pair<>(colorOf(R.color.indigo), 1L));
        data.add(new Pair<>(colorOf(R.color.indigo_faded), 0L));
        progressChart.setData(data);
        startMigration();
    }

    private void startMigration() {
        statusView.setText(R.string.database_constructing);
        progressChart.setIndeterminate(true);
        if (DBMigrationModel.isNeededToEncrypt()) {
            DBMigrationModel.encryptAllDatabases(this::onEncryptDone);
        } else {
            runMigration();
        }
    }

    /**
     * The encryption result is not read, so attachment migration runs whether or not encryption
     * succeeded.
     */
    private void onEncryptDone(Boolean result) {
        progressChart.setIndeterminate(false);
        runMigration();
    }

    private void runMigration() {
        statusView.setText(R.string.attachment_constructing);
        progressChart.setIndeterminate(false);
        AttachmentMigrator migrator = AttachmentMigrator.INSTANCE;
        if (migrator.needsMigration()) {
            migrator.migrate(new MigrationCallback() {
                @Override
                public void onFinished(boolean needsMigration) {
                    launchMainAfterDelay();
                }

                @Override
                public void onProgress(int percent) {
                    progressChart.setPercent(percent);
                }
            });
        } else {
            launchMainAfterDelay();
        }
    }

    private void launchMainAfterDelay() {
        // The 3000 ms delay applies even when nothing was migrated. finish ends this screen right
        // after LaunchActivity is started.
        TaskManager.getMainExecutor().postDelayed(new Task() {
            @Override
            protected void run() {
                Intent intent = new Intent(DBMigrationActivity.this, LaunchActivity.class);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }
}
