/*
 * Background task for creating a call room. It fetches the session locally if the session model
 * lacks it, and marks the session as the current call. It sends the create request with a copy of
 * the members, and on success starts the analytics key and records the video flag. It then hands
 * the status to CreateRoomResultTask on the main thread.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.analytics.YDAnalytics;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;

class CreateRoomTask extends Task {
    final boolean isVideo;
    final String sessionId;
    final List members;
    final TaskCallback callback;
    final AgoraModel agoraModel;

    CreateRoomTask(AgoraModel agoraModel, String sessionId, List members, boolean isVideo, TaskCallback callback) {
        this.agoraModel = agoraModel;
        this.sessionId = sessionId;
        this.members = members;
        this.isVideo = isVideo;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (agoraModel.modelMgr.getSessionModel().findSessionInfo(sessionId) == null) {
            agoraModel.modelMgr.getDataManager().getSessionDao().fetchSession(sessionId);
        }

        agoraModel.getMediaChatInfo().setSessionId(sessionId);
        // A copy is passed because createVoipRoom removes this account from the list it receives;
        // the caller's own list is trimmed later by CreateRoomResultTask.
        int result = agoraModel.createVoipRoom(sessionId, new ArrayList<Long>(members), isVideo);

        if (result == 0) {
            agoraModel.uuidKey = YDAnalytics.getInstance().startEvent();
            agoraModel.isVideo = isVideo;
        }

        TaskManager.getMainExecutor().post(new CreateRoomResultTask(this, result));
    }
}
