/*
 * Hands the converted media list to the photo preview screen through its static list field, then
 * opens that screen from the activity. The field is set before navigation so the preview can find
 * it.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

import app.chat.view.AppNavigator;

class ImagePreviewTask extends Task {

    final SessionSearchActivity activity;
    final List list;

    ImagePreviewTask(SessionSearchActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    protected void run() {
        ChatPhotoPreviewActivity.list = list;
        AppNavigator.openChatPhotoPreview(activity, 0, true, 9);
    }
}
