/*
 * Runs on the main executor after SaveImageTask finishes and shows the "saved to gallery" hint on
 * the web activity.
 */
package im.xinda.youdu.ui.activities;

import android.app.Activity;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.lib.task.Task;

class ShowSaveHintTask extends Task {

    final SaveImageTask owner;

    ShowSaveHintTask(SaveImageTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void run() {
        Activity activity = (Activity) owner.activity.getContext();
        // With no context there is no hint; otherwise the context must be a BaseActivity for the
        // cast.
        if (activity == null) return;

        ((BaseActivity) activity).showHint(owner.activity.getString(R.string.saved_to_gallery), true);
    }

}
