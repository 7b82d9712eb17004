package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;

import java.util.List;

/**
 * Carries one batch of session and message lists; flag holds one of the constants below.
 */
public class SessionListRequestInfo {

    public static final int NATIVE = 0x01;
    public static final int NETWORK = 0x02;
    public static final int AFTER_NATIVE_BEFORE_NEWWORK = 0x03;
    public static final int PREPARE_SZIE = 0x04;

    private List<SessionInfo> sessionInfoList;
    private List<MessageInfo> messageInfoList;
    private int flag; //本地或者网络
    private long from;
    /**
     * Reached only through getPrepareSzie and setPrepareSzie; it is 0 until set.
     */
    private int prepareSize;

    public SessionListRequestInfo(){

    }

    public int getFlag() {
        return flag;
    }

    public long getFrom() {
        return from;
    }

    public List<MessageInfo> getMessageInfoList() {
        return messageInfoList;
    }

    /**
     * The spelling matches setPrepareSzie and the PREPARE_SZIE constant.
     */
    public int getPrepareSzie(){
        return this.prepareSize;
    }

    public List<SessionInfo> getSessionInfoList() {
        return sessionInfoList;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setMessageInfoList(List<MessageInfo> infoList) {
        this.messageInfoList = infoList;
    }

    public void setPrepareSzie(int prepareSzie) {
        this.prepareSize = prepareSzie;
    }

    public void setSessionInfoList(List<SessionInfo> sessionInfoList) {
        this.sessionInfoList = sessionInfoList;
    }
}
