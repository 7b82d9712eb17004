/*
 * Abstract contract for application sessions. It provides string keys used as notification names,
 * lookup and refresh of an app's custom button bar JSON, and read marking. It also covers sending,
 * resending, reposting and paging messages in a session, with results handed back through
 * TaskCallback.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import com.alibaba.fastjson.JSONObject;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.ArrayList;

public abstract class YDApplicationSessionModel {

    public static final String kAssistantHelperMessage = "kAssistantHelperMessage";// 有消息通知

    public static final String kAddFileAppFirstMessageInfo = "kAddFileAppFirstMessageInfo";

    /**
     * 自定义工具栏更新
     */
    public static final String kAppCustomButtonBarUpdated = "kAppCustomButtonBarUpdated";

    public static final String kAssistantHelperOpenMobileView = "kAssistantHelperOpenMobileView";

    public abstract JSONObject findCustomButtonJsonObject(String appId);

    public abstract void updateCustomJsonIfNeeded(String appId);

    public abstract void pushHasRead(String appId);

    /**
     * The two protected repost overloads differ only in taking one new id or a list of file ids,
     * and only subclasses can call them.
     */
    protected abstract void repost(String content, long newId, String appId);

    protected abstract void repost(String content, ArrayList<Long> fileIds, String appId);

    /**
     * 点击按钮后，请求服务器返回一条消息
     */
    public abstract void requestMessageForClickKey(String key, String sessionId, TaskCallback<Boolean> cb);

    public abstract void resend(String sessionId, long messageId);

    public abstract void sendImage(String sessionId, String imageUrl, boolean needCompress);

    public abstract MessageInfo addFirstMessageInfoByAppDetailIfNeeded(String appId);

    public abstract void sendText(String sessionId, String text);

    /**
     * The server lookup takes a start and an end bound, while the local lookup below takes a start
     * and a count.
     */
    public abstract void findMessageInfos(String sessionId, long start, long end, TaskCallback<Pair<Boolean, MessageInfo[]>> cb);

    /**
     * 本地查询方法
     */
    public abstract void findNativeMessageInfos(String sessionId, long start, int count, TaskCallback<MessageInfo[]> cb);

    public abstract void sendFile(String sessionId, String fileUrl, int fileSize);
}
