/*
 * Task that opens the chat photo preview from the session search screen and passes it the photos
 * through a shared static field.
 */
package im.xinda.youdu.ui.activities;

import im.xinda.youdu.sdk.lib.task.Task;

import java.util.List;

import app.chat.IntentNavigator;

class PhotoPreviewTask extends Task {

    final SessionSearchActivity activity;
    final List photos;

    PhotoPreviewTask(SessionSearchActivity activity, List photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    protected void run() {
        // Set before navigating so that the opened preview can read the list.
        ChatPhotoPreviewActivity.list = photos;
        IntentNavigator.openChatPhotoPreview(activity, 0, true, 9);
    }
}
