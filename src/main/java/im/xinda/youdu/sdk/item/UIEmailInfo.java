package im.xinda.youdu.sdk.item;

import java.io.Serializable;

/**
 * A new-mail notice: subject, time in milliseconds, sender and the parameters to open the mail.
 */
public class UIEmailInfo implements Serializable {

    private String title;
    private long time;
    private String sender;
    private String params;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
