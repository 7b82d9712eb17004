/*
 * Describes a tip line in a conversation: its text, one of the TIP_ type codes and an optional
 * link.
 */
package im.xinda.youdu.sdk.item;

public class UITipInfo {

    /**
     * Values for type; setType does not restrict it to these.
     */
    public static final int TIP_TIME = 0;
    public static final int TIP_HISTORY = 1;
    public static final int TIP_P2P = 2;
    public static final int TIP_REVOCATION = 3;
    public static final int TIP_HINT = 4;

    private String tips;
    private UILinkInfo uiLinkInfo;
    private int type;

    public UILinkInfo getLinkInfo() {
        return uiLinkInfo;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Points the link at a vote: the vote id becomes the link string in decimal and the length is
     * 0. The link type is set to 1, with the session id attached.
     */
    public void setUiLinkInfoForVoteId(int start, String text, long voteId, String sessionId) {
        uiLinkInfo = new UILinkInfo(start, text, String.valueOf(voteId), 0);
        uiLinkInfo.setType(1);
        uiLinkInfo.setSessionId(sessionId);
    }
}
