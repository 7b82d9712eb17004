package im.xinda.youdu.sdk.item;

import java.io.Serializable;

/**
 * A pushed notice of an enterprise app: the unread count and tip shown on its icon.
 */
public class AppNotice implements Serializable {

    private String appId;
    private int count;
    private String tip;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
