package im.xinda.youdu.sdk.item;

/**
 * A link inside a message text: where its text starts, the text, what it opens and its action
 * (1: open with single sign-on). Type 1 marks a vote link, whose link is the vote id. A document reference (docRe) is clickable only from
 * docStart on; docContentStart is where its content part begins.
 */
public class UILinkInfo {
    private int start;
    private String text;
    private String link;
    private int action;
    private int type;
    private String sessionId;
    private boolean docRe;
    private int docStart;
    private int docContentStart;

    public UILinkInfo(int start, String text, String link, int action) {
        this.start = start;
        this.text = text;
        this.link = link;
        this.action = action;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getAction() {
        return action;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isDocRe() {
        return docRe;
    }

    public void setDocRe(boolean docRe) {
        this.docRe = docRe;
    }

    public int getDocStart() {
        return docStart;
    }

    public void setDocStart(int docStart) {
        this.docStart = docStart;
    }

    public void setDocContentStart(int docContentStart) {
        this.docContentStart = docContentStart;
    }
}
