/*
 * Queues background work onto one serial executor owned by a lazily built singleton: pre-pulling a
 * range of a session's messages, and checking whether an avatar needs downloading. Each public
 * entry point validates its arguments on the caller's thread. It then packs them into a JSON
 * object tagged with an int "type" and posts a task that passes the object to onHandleIntent,
 * which dispatches on that tag. The executor is serial, so requests run one at a time in the order
 * they were posted.
 */
package im.xinda.youdu.sdk.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskExecutor;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.model.AppSessionManager;

/*
 * the work is run in a serial task queue
 * */
public class DelegateService {
    /**
     * Tag values stored under "type"; the builders and the switch in onHandleIntent must use the
     * same numbers.
     */
    private static final int PULL_MESSAGEINFO = 1;
    private static final int DOWNLOAD_AVATAR = 2;
    private static DelegateService delegateService;
    private TaskExecutor taskExecutor;

    private DelegateService() {
        // One serial executor means a message pull and an avatar check never run at the same time.
        taskExecutor = TaskManager.createSerialExecutor("DelegateService");
    }

    /**
     * Synchronized so that concurrent first callers share one instance and one executor.
     */
    public static synchronized DelegateService getInstance() {
        if(delegateService == null)
            delegateService = new DelegateService();
        return delegateService;
    }

    /*
     * 用于预先拉取离线消息
     * */
    public void beforehandPullMessageInfo(Context context, final String sessionId, final long from, final long to) {
        // An empty or inverted range, such as from 50 and to 50, is dropped before anything is
        // queued; the context is only checked, never kept.
        if (context == null || sessionId == null || from >= to)
            return;

        // The payload is built now on the caller's thread and captured by the task; the pull
        // itself happens later on the serial executor.
        final JSONObject jsonObject = createPullMessageInfoJsonObject(sessionId, from, to);
        taskExecutor.post(new Task() {
            @Override
            public void run() throws Exception {
                onHandleIntent(jsonObject);
            }
        });
    }
    public void checkAvatarIfUpdated(Context context, final String mailOrSessionId) {
        if (context == null || mailOrSessionId == null)
            return;
        final JSONObject jsonObject = createDownloadAvatarJsonObject(mailOrSessionId);
        taskExecutor.post(new Task() {
            @Override
            public void run() throws Exception {
                onHandleIntent(jsonObject);
            }
        });
    }
    /**
     * Public and static, so other code can build the same payload that onHandleIntent understands.
     */
    public static JSONObject createPullMessageInfoJsonObject(String sessionId, long from, long to) {
        JSONObject json = new JSONObject();
        json.put("type", PULL_MESSAGEINFO);
        json.put("sessionId", sessionId);
        json.put("from", from);
        json.put("to", to);
        return json;
    }

    public static JSONObject createDownloadAvatarJsonObject(String mailOrSessionId) {
        JSONObject json = new JSONObject();
        json.put("type", DOWNLOAD_AVATAR);
        // Stored under "gidOrSessionId", the key that checkAvatar reads back.
        json.put("gidOrSessionId", mailOrSessionId);
        return json;
    }

    protected void onHandleIntent(JSONObject json) {
        // fastjson's getIntValue gives 0 for a missing key, so an untagged object matches neither
        // case and is ignored.
        int type = json.getIntValue("type");
        switch (type) {
            case PULL_MESSAGEINFO:
                pullMessageInfo(json);
                break;
            case DOWNLOAD_AVATAR:
                checkAvatar(json);
            default:
                break;
        }
    }

    private void checkAvatar(JSONObject json) {
        String mailOrSessionId = json.getString("gidOrSessionId");
        AppSessionManager.getAccountModel().getAvatarModel().checkHeadAndDownload(mailOrSessionId, false,false);
    }

    /*
     * 拉取消息
     * */
    private void pullMessageInfo(JSONObject json) {
        String sessionId = json.getString("sessionId");
        long from = json.getLongValue("from");
        long to = json.getLongValue("to");

        // getLongValue also gives 0 for a missing key, so a payload without both bounds or a
        // session id does nothing.
        if (from == 0 || to == 0 || sessionId == null || sessionId.isEmpty())
            return;

        SessionInfo sessionInfo = AppSessionManager.getAccountModel().getSessionModel().findSessionInfo(sessionId);
        if (sessionInfo == null)
            return;

        long maxShowId = AppSessionManager.getAccountModel().getDataManager().getSessionDao().getMaxShowMsgId(sessionId);
        // The lower bound is the later of the session's first message id and the highest id
        // already shown, so older messages are not fetched again.
        maxShowId = Math.max(sessionInfo.getFirstMsgId(), maxShowId);
        long maxMsgId = sessionInfo.getMaxMsgId();

        // Clamps the request into the range [maxShowId, maxMsgId]; for example, a request of
        // 100..200 with maxShowId 150 and maxMsgId 180 becomes 150..180.
        from = Math.max(from, maxShowId);
        to = Math.min(to, maxMsgId);
        if (from >= to) // has pre-pulled data, no necessary to load again
            return;

        // This one session id is served by the assistant model instead of the message model.
        if ("assistant-10000".equals(sessionId)) {
            AppSessionManager.getAccountModel().getAssistantModel().findMessageInfos(from, to, null);
        } else {
            MessageInfo[] msgs = AppSessionManager.getAccountModel().getMsgModel().synQueryMsg(sessionId, from, to);
            MessageInfo last = msgs[msgs.length - 1];
            // If the newest fetched message is present and not deleted while the stored max-shown
            // id is still -1, it is set to 0 in both the DAO and the cached SessionInfo so the two
            // agree.
            if(last != null && !last.isDeleted() && AppSessionManager.getAccountModel().getDataManager().getSessionDao().getMaxShowMsgId(last.getSessionId()) == -1) {
                AppSessionManager.getAccountModel().getDataManager().getSessionDao().setMaxShowMsgId(last.getSessionId(), 0);
                sessionInfo.setMaxShowId(0);
            }
        }
    }

}
