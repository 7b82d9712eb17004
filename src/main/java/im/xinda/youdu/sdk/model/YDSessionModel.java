/*
 * Declares the session service: finding, pulling and renewing session info, and creating single,
 * multi-member, app and department sessions. It also covers exiting, deleting and dismissing
 * sessions, changing titles, members, admins and rights, and storing per-session drafts and
 * backgrounds. Many operations are asynchronous and answer through a TaskCallback, often carrying
 * a Pair, while findSessionInfo(String) and the draft and background readers return directly.
 * Protected hooks such as loginSuccess, renew and receiveSessionChangedPush are for subclasses and
 * this package. Every string constant has a value equal to its name.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.jgapi.PushSessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.item.AppInfo;
import im.xinda.youdu.sdk.item.AtMsgInfo;
import im.xinda.youdu.sdk.item.SessionListRequestInfo;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.item.UIReferenceInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class YDSessionModel {
    // 会话相关
    public static final String kExitSession = "kExitSession";
    public static final String kRecoverAppSession = "kRecoverAppSession";
    public static final String kSessionInfoList = "kSessionInfoList";


    public static final String kSessionReLoadDateInfo = "kSessionReLoadDateInfo";
    /**
     * kLoadSessionStart and kLoadSessionEnd are separate keys, so a listener that wants both edges
     * of a load has to subscribe to each.
     */
    public static final String kLoadSessionStart = "kLoadSessionStart";
    public static final String kLoadSessionEnd = "kLoadSessionEnd";

    public static final String kPullNewSessionInfo = "kPullNewSessionInfo";
    // 背景相关
    public static final String kSessionBackgroundUnRead = "kSessionBackgroundUnRead";
    public static final String kSessionBackgroundRead = "kSessionBackgroundRead";

    public static final String kSessionModelNotificationName = "kSessionModelNotificationName";

    public static final String ADD_DRAFT = "ADD_DRAFT";

    /**
     * Protected, so instances come only from subclasses or from code in this package.
     */
    protected YDSessionModel() {}

    /**
     * 标记会话已被删除
     *
     * @param sessionCode sessionCode
     */
    abstract public void signSessionDeleted(String sessionCode);

    /**
     * 个人会话选项修改的消息接收处理
     */
    abstract public void onSessionSetNoDisturb(byte[] data);

    /**
     * 更新讨论组会话名称
     */
    public static final String kSessionTitleChange = "kSessionTitleChange";

    /**
     * Asynchronous; the outcome comes back as a Pair<Boolean, String> through the callback.
     */
    abstract public void pushUpdateTitle(final String sessionCode, final String title, final TaskCallback<Pair<Boolean, String>> callback);

    /**
     * 群成员更新
     */
    public static final String kSessionMemberChange = "kSessionMemberChange";

    /**
     * Takes the session code and the uids to add; the remove variant below has the same shape and
     * the same Pair<Boolean, String> callback.
     */
    abstract public void pushUpdateMemberForAdd(final String sessionCode, final List<Long> uids, final TaskCallback<Pair<Boolean, String>> callback);

    /**
     * 群成员删除
     */
    public static final String kSessionAdminChange = "kSessionAdminChange";

    abstract public void pushUpdateMemberForRemove(final String sessionCode, final List<Long> uids, final TaskCallback<Pair<Boolean, String>> callback);

    public static final String kSessionAdminChangeNotifyCheckMute = "kSessionAdminChangeNotifyCheckMute";

    /**
     * Synchronous: returns the id as a long directly instead of through a callback.
     */
    abstract public long findMaxShowMsgId(final String sessionId);

    /**
     * 用于恢复被删除的 appSession
     *
     * @param appSessionId
     */
    abstract public void recoverAppSession(final String appSessionId,final TaskCallback<SessionInfo> callback);

    abstract public void recoverFileApp();

    /**
     * 获取会话信息
     * @param sessionCode 指定会话 Id
     * @param callback    回调事件
     */
    abstract public void findSessionInfo(String sessionCode, boolean needInfoList, final TaskCallback<SessionInfo> callback);

    /**
     * Synchronous overload of the callback-based findSessionInfo, without the needInfoList switch.
     */
    abstract public SessionInfo findSessionInfo(String sessionCode);

    /**
     * The callbacks are varargs, so zero, one or several may be passed for the same pull, each
     * typed with an Integer result.
     */
    abstract public void pullNewestSessions(boolean isMainTransfer, final TaskCallback<Integer>... callbackArray);

    abstract public void findNewestSessions(TaskCallback<SessionListRequestInfo> requestInfo);

    /**
     * Pulls by timestamp and delivers sessions and messages together as one Pair of lists.
     */
    abstract public void pullSessionInfos(long timestamp, TaskCallback<Pair<List<SessionInfo>, List<MessageInfo>>> done);

    abstract public void pullSessionInfo(final String sessionCode, final TaskCallback<SessionInfo> done);

    /**
     * A protected hook for subclasses and this package, while renewSessionByMember and
     * renewSessionByAppId below are public.
     */
    protected abstract void renew(final String sessionCode);

    /**
     * 按照员工 uids 重新设定会话的信息
     */
    public abstract void renewSessionByMember(final String uids);

    /**
     * 按照 AppId 重新设定会话的信息
     */
    public abstract void renewSessionByAppId(final String appId);

    /**
     * 创建单独会话
     *
     * @param uid 其他人的 Id
     */
    abstract public void createSingleSession(long uid);

    /**
     * 退出会话
     *
     * @param sessionCode
     */
    abstract public void exit(String sessionCode, TaskCallback<Pair<Integer, String>> callback);

    /**
     * 根据用户信息创建 App 会话
     *
     * @param appName
     * @param done    返回会话信息
     */
    abstract public void createAppSession(String appName, TaskCallback<Pair<Integer, SessionInfo>> done);


    /**
     * 创建多人讨论组会话
     *
     * @param userArray 成员 uid 列表
     * @param message   信息
     */
    abstract public void createMutipleSession(List<Long> userArray, String... message);

    /**
     * 根据用户信息创建 App 会话，指定的是 AppInfo
     *
     * @param appUids
     * @param appInfo 指定的 App 类型
     * @param done    返回会话信息
     */
    abstract public void createAppSession(String appUids, AppInfo appInfo, final TaskCallback<Pair<Integer, SessionInfo>> done);


    /**
     * 根据用户列表，创建单聊或者群聊会话
     *
     * @param uids
     * @param message
     */
    abstract public void createConversation(List<Long> uids, String... message);

    /**
     * 删除会话信息
     *
     * @param sessionCode
     */
    abstract public void deleteSession(String sessionCode);

    /**
     * 批量删除会话信息
     */
    public static final String DELETE_MULTI_SESSION_RESULT = "DELETE_MULTI_SESSION_RESULT";

    /**
     * Each entry pairs a session code string with a long; the key used here,
     * DELETE_MULTI_SESSION_RESULT, is separate from DELETE_SESSION_RESULT.
     */
    abstract public void deleteSessions(List<Pair<String, Long>> sessionList);

    /**
     * 进群申请状态变化
     */
    public static final String kSessionAddTODOStateChanged = "kSessionAddTODOStateChanged";

    // 设置背景
    public static final String kSessionBackgroundChanged = "kSessionBackgroundChanged";

    abstract public void setDefaultBackground(String color, String comment, int pictureId);

    abstract public void setBackground(String sessionCode, String background, TaskCallback<Boolean> callback);

    /**
     * Reads the background directly as a Pair of String and Integer, while setBackground applies
     * one asynchronously and answers with a Boolean callback.
     */
    abstract public Pair<String, Integer> findBackground(String sessionCode);

    /**
     * 应用背景
     */
    abstract public boolean setBackgroundGlobal();

    // 添加草稿
    abstract public void addDraft(String sessionId, final String message, final UIReferenceInfo reference, List<AtMsgInfo> atList);

    // 获取草稿
    abstract public String findDraftString(final String sessionId);

    /**
     * addDraft writes the text, reference and @ list together; they are read back separately, as a
     * String, a JSONObject here and a JSONArray below.
     */
    abstract public JSONObject findDraftReference(final String sessionId);

    abstract public JSONArray findDraftAtList(final String sessionId);

    /**
     * Builds a session from a UIDepartmentInfo, while the next method works from a dept id and
     * adds all members; both report an Integer through the callback.
     */
    abstract public void createSessionByUiDepartmentInfo(UIDepartmentInfo uiDepartmentInfo, TaskCallback<Integer> callback);

    abstract public void createSessionByDeptWithAllMember(long deptId, final TaskCallback<Integer> callback);

    /**
     * Declares a checked Exception, so every caller must catch or rethrow it.
     */
    abstract protected SessionInfo createSingleSessionIfNotExist(long uid, String title) throws Exception;

    /**
     * 创建单人会话的 消息返回
     */
    public static final String CREATE_SINGLE_SESSION_SUCCESS = "CREATE_SINGLE_SESSION_SUCCESS";
    /**
     * 创建多人会话的 消息返回
     */
    public static final String CREATE_MULTIPLE_SESSION_SUCCESS = "CREATE_MULTIPLE_SESSION_SUCCESS";

    public static final String CREATE_APP_SESSION_SUCCESS = "CREATE_APP_SESSION_SUCCESS";
    /**
     * 删除会话的广播
     */
    public static final String DELETE_SESSION_RESULT = "DELETE_SESSION_RESULT";
    // 根据 CodeStrings 获取 MessageInfo
    abstract public MessageInfo findMessageInfo(String msgCode);

    // 根据 sessionCode 获取 nativeFirstMsgId
    abstract public long findNativeFirstMsgId(String sessionCode);

    /**
     * The group flag, right, admin and admin-list updates that follow all answer through
     * Pair<Boolean, String> callbacks.
     */
    abstract public void updateGroup(String sessionId, boolean group, final TaskCallback<Pair<Boolean,String>> callback);

    // 更改权限
    abstract public void updateRight(String sessionId, int right, final TaskCallback<Pair<Boolean,String>> callback);

    // 更改管理员
    abstract public void updateAdmin(String sessionId, long uid, final TaskCallback<Pair<Boolean,String>> callback);

    // 管理员列表
    abstract public void addAdminList(String sessionId, ArrayList<Long> lists,final TaskCallback<Pair<Boolean,String>> callback);

    /**
     * addAdminList and delAdminList take ArrayList rather than List, so callers must pass that
     * concrete type.
     */
    abstract public void delAdminList(String sessionId, ArrayList<Long> lists,final TaskCallback<Pair<Boolean,String>> callback);

    public static final String SESSION_IS_NOT_EXIST = "SESSION_IS_NOT_EXIST";

    // 解散
    abstract public void dismiss(final String sessionCode, final TaskCallback<Pair<Integer,String>> callback);

    // 更新有些消息已读
    abstract public void pushHasRead(final String sessionCode);


    /**
     * A protected hook taking a MessageInfo, callable only from subclasses and this package.
     */
    abstract protected void updateSessionWithLastMessageInfo(MessageInfo messageInfo);

    public static final String kSessionRead = "kSessionRead";

    /**
     * 清除 at 消息
     */
    protected abstract void clearAtMsg();

    public static final String kSessionRightChange = "kSessionRightChange";

    /**
     * 登录成功时调用
     */
    protected abstract void loginSuccess();

    /**
     * 单纯获得 newest 资料
     * @param secondInfoSessionRequestInfo
     */
    public abstract void findNewestSessionsForShare(TaskCallback<List<SessionInfo>> secondInfoSessionRequestInfo);

    /**
     * Takes an existing list plus a callback, so the merged list arrives asynchronously.
     */
    public abstract void mergeNewestSessionsForShare(List<SessionInfo> sessionInfoList, TaskCallback<List<SessionInfo>> result);

    /**
     * 处理会话变更推送
     *
     * @param pushSessionInfo
     */
    protected abstract void receiveSessionChangedPush(PushSessionInfo pushSessionInfo);

    abstract public void handleEventList();
}
