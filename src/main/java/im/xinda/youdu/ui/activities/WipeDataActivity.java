/*
 * Shows a "wiping" message, logs the user out and asks the API client to wipe the entries passed
 * in the intent. When the wipe callback fires, it schedules finishTask on the main executor.
 * finishTask resets the last account and navigates to the logged-out screen. startTime links the
 * steps, so the screen stays up for at least two seconds.
 */
package im.xinda.youdu.ui.activities;

import android.content.Intent;
import android.widget.TextView;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.YDLoginModel;

import java.util.ArrayList;
import java.util.List;

import im.xinda.youdu.R;

import app.chat.view.AppNavigator;

public class WipeDataActivity  extends BaseActivity {
    private TextView messageView;
    /**
     * Set by startWipe and read by finishAfterMinDelay to measure how long the wipe took.
     */
    private long startTime = 0L;
    /**
     * Minimum time in milliseconds that the wipe screen stays visible.
     */
    private long minDisplayDuration = 2000L;

    List wipeInfos = new ArrayList<>();

    private void startWipe() {
        YDLoginModel.getInstance().logout();
        // Taken after logout and just before the wipe call, so the minimum display time counts
        // from the start of the wipe.
        startTime = System.currentTimeMillis();
        YDApiClient.INSTANCE.wipeData(wipeInfos, this::onWipeFinished);
    }

    // Keeps the wipe screen visible for at least minDisplayDuration before leaving.
    private void finishAfterMinDelay() {
        long costTime = System.currentTimeMillis() - startTime;
        if (costTime >= minDisplayDuration) {
            TaskManager.getMainExecutor().post(finishTask);
        } else {
            // Waits only for the time that remains. For example, a wipe that took 500 ms delays
            // finishTask by 1500 ms.
            TaskManager.getMainExecutor().postDelayed(finishTask, minDisplayDuration - costTime);
        }
    }
    Task finishTask = new Task(){
        @Override
        public void run() {
            YDLoginModel.getInstance().resetLastAccount(false);
            AppNavigator.logout(WipeDataActivity.this);
        }
    };
    /**
     * The success value is not read, so both outcomes take the same path out of the screen.
     */
    private void onWipeFinished(Boolean success) {
        finishAfterMinDelay();
    }

    @Override
    public void initSecondaryIfOvermuch() {

    }

    @Override
    public void findViewsId() {
        messageView = (TextView) findViewById(R.id.messageId);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_wipe_data;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // Null when the intent carries no "wipeInfos" extra; wipeInfos then stays empty.
        ArrayList wipeList = intent.getParcelableArrayListExtra("wipeInfos");
        if (wipeList != null) {
            wipeInfos.addAll(wipeList);

        }
        return false;
    }

    @Override
    public void loadDataAndBindListeners() {
        messageView.setText(getString(R.string.wiping_please));
        startWipe();
    }

    @Override
    public void initSetting(ToolbarConfig config) {

    }
}
