/*
 * Carries one batch of session list data, the sessions and their messages, with a flag naming its
 * source and a from value and prepare size that go with the request.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo;
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;

import java.util.List;

public class SessionListRequestInfo {

    public static final int NATIVE = 0x01;
    public static final int NETWORK = 0x02;
    /**
     * The value 0x03 also equals NATIVE | NETWORK in bits, so a bitwise test of flag cannot tell
     * it apart from both flags set together.
     */
    public static final int AFTER_NATIVE_BEFORE_NETWORK = 0x03;
    public static final int PREPARE_SIZE = 0x04;

    /**
     * Both lists are stored by reference and stay null until they are set.
     */
    private List<SessionInfo> sessionInfoList;
    private List<MessageInfo> messageInfoList;
    private int flag; //本地或者网络
    private long from;
    /**
     * Reached only through getPrepareSize and setPrepareSize; it is 0 until set.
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

    public int getPrepareSize(){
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

    public void setPrepareSize(int prepareSize) {
        this.prepareSize = prepareSize;
    }

    public void setSessionInfoList(List<SessionInfo> sessionInfoList) {
        this.sessionInfoList = sessionInfoList;
    }
}
