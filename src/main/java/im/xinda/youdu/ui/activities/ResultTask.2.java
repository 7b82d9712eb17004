package im.xinda.youdu.ui.activities;

import android.app.Activity;

import app.activity.SdkBootstrap;
import app.dialog.AlertDialogBuilder;

import im.xinda.youdu.sdk.lib.task.Task;

import res.StringRes;

/**
 * Applies an OrgCheckTask result on the main executor. Its own fromUserClick holds the downloaded
 * flag passed in, while orgCheck.fromUserClick holds the click flag.
 */
class ResultTask extends Task {
    final boolean fromUserClick;

    final OrgCheckTask orgCheck;

    ResultTask(OrgCheckTask task, boolean downloaded) {
        super();
        this.orgCheck = task;
        this.fromUserClick = downloaded;
    }

    @Override
    public void run() {
        orgCheck.activity.updateDownloadState(fromUserClick);

        // After a user click, the activity finishes with OK if the database is downloaded and
        // CANCELED otherwise.
        if (orgCheck.fromUserClick) {
            if (fromUserClick) {
                orgCheck.activity.setResult(Activity.RESULT_OK);
            } else {
                orgCheck.activity.setResult(Activity.RESULT_CANCELED);
            }
            orgCheck.activity.finish();
        } else {
            // An automatic check shows a dialog only when the database is present.
            if (fromUserClick) {
                if (orgCheck.activity.messageDialog == null) {
                    orgCheck.activity.messageDialog = new AlertDialogBuilder(SdkBootstrap.getCurrentActivity());
                }

                orgCheck.activity.messageDialog.withTitle(orgCheck.activity.getString(StringRes.index_downloaded))
                        .withPositiveText(orgCheck.activity.getString(StringRes.use_index));
                orgCheck.activity.messageDialog.setOnButtonClickListener(this::handleDialogResult);

                orgCheck.activity.messageDialog.show();
            }
        }

    }

    /**
     * Only sets the result and leaves the activity open.
     */
    private void handleDialogResult(String action) {
        if (action.equals(orgCheck.activity.getString(StringRes.use_index))) {
            if (fromUserClick) {
                orgCheck.activity.setResult(Activity.RESULT_OK);
            } else {
                orgCheck.activity.setResult(Activity.RESULT_CANCELED);
            }
        }
    }
}
