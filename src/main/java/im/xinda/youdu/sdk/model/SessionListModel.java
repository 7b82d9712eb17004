package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The current account's sessions as list items, each with its newest message; a session whose
 * newest message is not stored is left out.
 */
final class SessionListModel extends YDSessionUIModel {

    @Override
    public List<UISessionInfo> getCurrentSessionInfoList() {
        ModelManager models = AppSessionManager.getAccountModel();
        List<UISessionInfo> result = new ArrayList<>();
        for (Object o : models.getDataManager().getSessionDao().listSessions()) {
            SessionInfo session = (SessionInfo) o;
            MessageInfo newest = models.getDataManager().getMessageDao().getMessage(session.getSessionId(), session.getMaxMsgId());
            if (newest != null) {
                result.add(UIModel.toUISessionInfo(session, newest));
            }
        }
        return result;
    }

    @Override
    public void getLocalSessionInfoList(final TaskCallback<List<UISessionInfo>> callback) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            protected void run() {
                callback.onFinished(getCurrentSessionInfoList());
            }
        });
    }

    /** Pulls the sessions changed on the server first. */
    @Override
    public void fetchNewestSessionInfo(final TaskCallback<List<UISessionInfo>> callback) {
        AppSessionManager.getAccountModel().getSessionModel().pullSessionInfos(0,
                pulled -> getLocalSessionInfoList(callback));
    }
}
