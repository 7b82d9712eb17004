package im.xinda.youdu.sdk.item;

/**
 * A pushed meeting reminder: what to open (content, of contentType, e.g. "url") and for how many
 * seconds the reminder rings.
 */
public class ConferenceInfo {

    private String content;
    private String contentType;
    private int stayDuration;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getStayDuration() {
        return stayDuration;
    }

    public void setStayDuration(int stayDuration) {
        this.stayDuration = stayDuration;
    }

    public long getStayDurationInMilli() {
        return stayDuration * 1000L;
    }
}
