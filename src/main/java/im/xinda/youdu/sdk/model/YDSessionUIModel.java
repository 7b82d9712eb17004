/*
 * Abstract session-list model for the UI, reached through a lazily created singleton whose
 * concrete class is SessionListModel. Callers read the current list directly, or load the local or
 * newest list through callbacks.
 */
package im.xinda.youdu.sdk.model;

import im.xinda.youdu.sdk.item.UISessionInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

import java.util.List;

public abstract class YDSessionUIModel {
    //会话的key
    public static final String kSessionListTotalUnreadSizeChangeNotification = "kSessionListTotalUnreadSizeChangeNotification";
    public static final String kSessionListChangeNotification = "kSessionListChangeNotification";
    /**
     * volatile, so in double-checked locking a thread that sees the field non-null also sees a
     * fully built object.
     */
    private static volatile YDSessionUIModel ydSessionUIModel;

    //会话的Model
    public static YDSessionUIModel getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two racing
        // threads from each creating one.
        if (ydSessionUIModel == null) {
            synchronized (YDSessionUIModel.class) {
                if (ydSessionUIModel == null) {
                    ydSessionUIModel = new SessionListModel();
                }
            }
        }
        return ydSessionUIModel;
    }
    //获取当前会话信息列表
    public abstract List<UISessionInfo> getCurrentSessionInfoList();
    //获取本地的会话列表
    public abstract void getLocalSessionInfoList(TaskCallback<List<UISessionInfo>> callback) ;
    //获取最新的会话列表
    public abstract void fetchNewestSessionInfo(final TaskCallback<List<UISessionInfo>> callback) ;
}
