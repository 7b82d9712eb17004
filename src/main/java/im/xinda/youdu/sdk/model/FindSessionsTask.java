/*
 * Builds the session list and a matching list of last shown messages from local storage on the
 * global executor, then hands both to the callback in a SessionListRequestInfo. It reads sessions,
 * deleted-session records and unsent messages through sessionModel, and findShowMessage picks a
 * message for each session or hides it. Finally it posts FindSessionsDoneTask to the main
 * executor, so findNewestSessions can run once more if it was called meanwhile.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.item.SessionListRequestInfo;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.DateUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FindSessionsTask extends Task{
    final SessionModelImpl sessionModel;
    final TaskCallback callback;

    FindSessionsTask(SessionModelImpl sessionModel, TaskCallback callback) {
        this.sessionModel = sessionModel;
        this.callback = callback;
    }

    @Override
    public void run() {

        if (Logger.DEBUG) {
            Logger.debug("native find session list start");
        }

        SessionListRequestInfo sessionRequestInfoList = new SessionListRequestInfo();

        // Runs before listSessions, so old max msg ids are checked and any old-message syncs are
        // scheduled first.
        sessionModel.restoreOldMaxMsgIds();

        List sessionInfos = sessionModel.mainModel.getDataManager().getSessionDao()
                .listSessions();
        if (Logger.DEBUG) {
            Logger.debug("native find session list query");
        }

        List<MessageInfo> messageInfos;
        // The prepare size is the raw stored count, taken before hidden sessions are removed.
        sessionRequestInfoList.setPrepareSize(sessionInfos==null?0:sessionInfos.size() );

        if( callback != null) {
            // The flag is 4 while the scan runs and becomes 1 just before the filled request is
            // delivered.
            sessionRequestInfoList.setFlag(4);
        }

        if (sessionInfos == null || sessionInfos.size() == 0) {
            messageInfos = new ArrayList<>();
            sessionInfos = new ArrayList<>();
        } else {

            UIModel.setStickyTimeIfExist(sessionInfos, (Map) sessionModel.mainModel.getDataManager().getAppStateCache().getStickySessions());

            List deletedSessionIds = sessionModel.mainModel.getDataManager()
                    .getAppStateCache().getDeletedSessions();
            if (Logger.DEBUG) {
                Logger.debug("native find session list deletedSessionIds");
            }
            // Maps a session id to its latest unsent message; findShowMessage then uses that
            // message instead of the stored show id.
            HashMap failSendMap = sessionModel.mainModel.getDataManager().getMessageDao().loadLatestTmpMessages();
            if (Logger.DEBUG) {
                Logger.debug("native find session list failSendMap");
            }
            sessionModel.saveMaxMsgIds(sessionInfos);


            MessageInfo tempMsgInfo;
            if (Logger.DEBUG) {
                Logger.debug("native find session size:" + sessionInfos.size());
            }

            // After recoverFileApp succeeds, the file app session is appended if listSessions did
            // not return it.
            if (sessionModel.fileAppRecovered && sessionModel.fileAppSessionId != null) {
                sessionModel.addSessionIfMissing(sessionInfos, sessionModel.fileAppSessionId);
            }

            messageInfos = new ArrayList<>(sessionInfos.size());


            // Keeps messageInfos index-aligned with sessionInfos. When findShowMessage returns
            // null the session is removed, and i steps back so the next session is not skipped.
            for (int i = 0; i < sessionInfos.size(); i++) {
                tempMsgInfo = sessionModel.findShowMessage((SessionInfo) sessionInfos.get(i), deletedSessionIds, (MessageInfo) failSendMap.get(((SessionInfo) sessionInfos.get(i)).getSessionId()));
                if (tempMsgInfo == null) {
                    sessionInfos.remove(i);
                    i--;
                } else {
                    messageInfos.add(tempMsgInfo);
                    // Past 100 kept sessions, the list is cut at the first one whose message
                    // DateUtils puts a year or a month away from now. For example, if the 101st
                    // kept session is from last month, both lists end at 101 entries.
                    if (messageInfos.size() > 100) {
                        long currentTime = System.currentTimeMillis();
                        long sendTime = tempMsgInfo.getSendTime();
                        if (DateUtils.yearDifference(sendTime, currentTime) > 0
                                || DateUtils.monthDifference(sendTime, currentTime) > 0) {
                            sessionInfos = sessionInfos.subList(0, messageInfos.size());
                            break;
                        }
                    }
                }
            }
        }

        if (Logger.DEBUG) {
            Logger.debug("native find session list end ");
        }

        if( callback != null) {
            sessionRequestInfoList.setMessageInfoList(messageInfos);
            sessionRequestInfoList.setSessionInfoList(sessionInfos);
            sessionRequestInfoList.setFlag(1);
            // The callback runs on the global executor thread, not the main one.
            callback.onFinished(sessionRequestInfoList);
        }
        TaskManager.getMainExecutor().post(new FindSessionsDoneTask(this));



    }
}
