/*
 * Runs on the main executor after CheckOrgDbTask has read the download flag, and first shows that
 * flag in the activity's status view. With showResult set, it sets the activity result from the
 * flag and finishes; otherwise only a downloaded database brings up a confirmation dialog, whose
 * button sets the result.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;

import app.dialog.MessageDialog;

import im.xinda.youdu.sdk.lib.task.Task;

import app.activity.SdkBootstrap;

import im.xinda.youdu.R;

class ShowDownloadResultTask extends Task
{
    final CheckOrgDbTask owner;
    final boolean downloaded;

    ShowDownloadResultTask(CheckOrgDbTask owner, boolean downloaded)
    {
        this.owner = owner;
        this.downloaded = downloaded;
    }

    @Override
    public void run()
    {
        owner.activity.updateStatusView(downloaded);

        if (owner.showResult)
        {
            if (downloaded) {
                owner.activity.setResult(Activity.RESULT_OK);
            } else {
                owner.activity.setResult(Activity.RESULT_CANCELED);
            }
            owner.activity.finish();
        }
        else
        {
            if (downloaded) {
                // The dialog is built once and then reused, so its title, button text and listener
                // are set again on each run.
                if (owner.activity.confirmDialog == null)
                    owner.activity.confirmDialog = new MessageDialog(SdkBootstrap.getCurrentActivity());
                owner.activity.confirmDialog.withTitle(owner.activity.getString(R.string.chat_search_index_ack)).withPositiveText(owner.activity.getString(R.string.confirm));
                owner.activity.confirmDialog.setOnButtonClickListener(_signString -> onPromptResult(downloaded, _signString));
                owner.activity.confirmDialog.show();
            }
        }
    }

    private void onPromptResult(boolean _downloaded, String _signString) {
        // Button labels are matched by text, so any label other than the confirm string leaves the
        // result unchanged.
        if (_signString.equals(owner.activity.getString(R.string.confirm))) {
            if (_downloaded) {
                owner.activity.setResult(Activity.RESULT_OK);
            } else {
                owner.activity.setResult(Activity.RESULT_CANCELED);
            }
        }
    }
}
