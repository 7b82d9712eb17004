/*
 * One Task type serves two separate callers. The constructor used decides which fields are null,
 * and run branches on orgCheck to pick the path.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;
import android.util.Pair;

import app.activity.SdkBootstrap;
import app.dialog.AlertDialogBuilder;

import im.xinda.youdu.sdk.lib.task.Task;

import im.xinda.youdu.R;

/**
 * Applies one clearTemporaryFile callback result to the activity on the main thread, or an
 * OrgCheckTask result on the main executor. For the latter downloaded holds the flag passed in,
 * while orgCheck.fromUserClick holds the click flag.
 */
class ResultTask extends Task {

    /**
     * Null on the org-check path; orgCheck is null on the clear-result path.
     */
    final FileCacheClearActivity activity;

    final Pair pair;

    final boolean downloaded;

    final OrgCheckTask orgCheck;

    ResultTask(FileCacheClearActivity activity, Pair pair) {
        super();
        this.activity = activity;
        this.pair = pair;
        downloaded = false;
        orgCheck = null;
    }

    ResultTask(OrgCheckTask task, boolean downloaded) {
        super();
        this.activity = null;
        this.pair = null;
        this.orgCheck = task;
        this.downloaded = downloaded;
    }

    @Override
    public void run() {
        if (orgCheck != null) {
            runOrgCheck();
            return;
        }
        // before deletion finishes the pair carries progress, afterwards the file count and size
        int percentTotal = (Integer) pair.first;
        long length = (Long) pair.second;

        // For example, (40, x) arriving before deletion finishes raises the target to 40. After
        // deletion finishes, the same pair instead overwrites the deleted count and size.
        if (!activity.deleteFinished) {
            activity.targetPercent = percentTotal;
        } else {
            activity.oneMonthFileCount = percentTotal;
            activity.oneMonthFileSize = length;
        }

        // Checked after the branch above, so a value of 100 both moves the target and marks
        // deletion finished.
        if (percentTotal == 100) {
            activity.deleteFinished = true;
        }
    }

    private void runOrgCheck() {
        orgCheck.activity.updateDownloadState(downloaded);

        // A user-started check always closes the activity, with OK if downloaded and CANCELED
        // otherwise. Otherwise a dialog appears only when downloaded.
        if (orgCheck.fromUserClick) {
            if (downloaded) {
                orgCheck.activity.setResult(Activity.RESULT_OK);
            } else {
                orgCheck.activity.setResult(Activity.RESULT_CANCELED);
            }
            orgCheck.activity.finish();
        } else {
            if (downloaded) {
                // The dialog is created once on the current activity and reused on later results.
                if (orgCheck.activity.messageDialog == null) {
                    orgCheck.activity.messageDialog = new AlertDialogBuilder(SdkBootstrap.getCurrentActivity());
                }

                orgCheck.activity.messageDialog.withTitle(orgCheck.activity.getString(R.string.index_downloaded))
                        .withPositiveText(orgCheck.activity.getString(R.string.use_index));
                orgCheck.activity.messageDialog.setOnButtonClickListener(this::handleDialogResult);

                orgCheck.activity.messageDialog.show();
            }
        }

    }

    private void handleDialogResult(String action) {
        // The button is matched by its label text. The listener is registered only on the
        // downloaded path, so a match there sets OK.
        if (action.equals(orgCheck.activity.getString(R.string.use_index))) {
            if (downloaded) {
                orgCheck.activity.setResult(Activity.RESULT_OK);
            } else {
                orgCheck.activity.setResult(Activity.RESULT_CANCELED);
            }
        }
    }
}
