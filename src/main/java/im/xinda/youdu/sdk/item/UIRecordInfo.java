package im.xinda.youdu.sdk.item;

import java.io.Serializable;

/**
 * A forwarded chat record: its title and the first lines of the messages it holds.
 */
public class UIRecordInfo implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
