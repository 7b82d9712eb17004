/*
 * Declares the search service: keyword searches for users, across all result types or one type
 * with paging, and a phone-number user lookup. It also covers searches inside a session by date,
 * by link and by user, plus a message search whose results are cached, read back in slices by
 * getSearchMessageList and dropped by clearSearchMessageCache. The result type strings name the
 * categories of global and in-session results.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索相关的services
 */
public abstract class YDSearchModel {
    /**
     * Its value "SearchUsersCompleted" lacks the k prefix, while the other keys here repeat their
     * names exactly.
     */
    public static final String kSearchUsersCompleted = "SearchUsersCompleted";
    public static final String kSearchAllCompleted = "kSearchAllCompleted";
    public static final String kSearchGotoUserDetail = "kSearchGotoUserDetail";
    public static final String kRepostMessageClick = "kRepostMessageClick";
    public static final String kRepostMessageClickTwo = "kRepostMessageClickTwo";
    public static final String kSearchUserscreateSingleSession = "kSearchUserscreateSingleSession";

    /**
     * Global result type keys, each with a numeric prefix. The no-index and contacts keys both use
     * "1.", and session takes "2." and dept "3." although dept is declared first.
     */
    public static final String kResultTypNoSearchIndex = "1.result_search_no_index";
    public static final String kResultTypeContacts = "1.result_contacts";
    public static final String kResultTypeDept = "3.result_dept";
    public static final String kResultTypeSession = "2.result_session";
    public static final String kResultTypeAppSession = "4.result_app";
    public static final String kResultTypeMessage = "5.result_chat_record";
    public static final String kResultTypeCollection = "6.result_collection";

    /**
     * Keys for results found inside a single session, with prefixes numbered 1 to 5.
     */
    public static final String kResultTypeSessionMember = "1.session_search_result_member";
    public static final String kResultTypeSessionDate = "2.session_search_result_date";
    public static final String kResultTypeSessionPicVideos = "3.session_search_result_pics_videos";
    public static final String kResultTypeSessionFiles = "4.session_search_result_files";
    public static final String kResultTypeSessionLinks = "5.session_search_result_links";

    /**
     * Package-private, so only classes in im.xinda.youdu.sdk.model can subclass this model.
     */
    YDSearchModel() {}

    // 根据关键字搜索用户
    abstract public void searchUsersByKey(String key, int top, int all);

    /**
     * count and pageNo page the results; the type-specific variant also takes a searchType and a
     * string of sessions to exclude.
     */
    abstract public void searchAllByKey(String key, int count, int pageNo);

    // 按搜索类型搜索
    abstract public void searchAllByKeyAndSearchType(String key, String searchType, String excludeSessions , int count, int pageNo);

    // 根据手机号搜索用户
    abstract public void searchUsersForPhone(String phoneWork, TaskCallback<List<UserInfo>> done);


    /**
     * 根据时间获取相关的消息的时间
     */
    abstract public void getDateMessages(String sessionCode, final TaskCallback<HashMap<Long, List<Long>>> callback);

    /**
     * 搜索链接消息
     *
     * @param key       搜索的key
     * @param sessionId 会话sessionId
     * @param offset    查询开始位置
     * @param limit     查询数量
     * @param callback  完成的回调
     */
    abstract public void searchLinkMessages(String key, String sessionId, int offset, int limit, TaskCallback<List<MessageIndexInfo>> callback);

    /**
     * 按用户搜索消息
     */
    abstract public void searchMessagesByUser(String key, long dateSeconds, int offset, int limit, final TaskCallback<List<MessageIndexInfo>> callback);

    /**
     * 搜索消息请求 - 建立缓冲
     *
     * @param key      搜索的key
     * @param offset   查询开始位置
     * @param limit    查询数量
     * @param callback 完成的回调
     */
    abstract public void searchMessage(String key, int offset, int limit, final TaskCallback<List<MessageIndexInfo>> callback);

    /**
     * 搜索消息请求
     *
     * @param key       搜索的key
     * @param sessionId 搜索的会话的sessionId
     * @param offset    查询开始位置
     * @param limit     查询数量
     * @param callback  完成的回调
     */
    abstract public void searchMessage(String key, final String sessionId, int offset, int limit, final TaskCallback<List<MessageIndexInfo>> callback);

    /**
     * 清除搜索消息缓存
     */
    abstract public void clearSearchMessageCache();

    /**
     * 从一聊天消息的缓存里面获取一定数量的聊天消息
     *
     * @param beginId     开始消息id
     */
    abstract public List<MessageIndexInfo> getSearchMessageList(String beginId, String searchAfter);

}
