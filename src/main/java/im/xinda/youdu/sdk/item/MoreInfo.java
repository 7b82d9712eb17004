package im.xinda.youdu.sdk.item;

/**
 * A row of a "more" list: its icon (0 for none), its text, whether it is a content row, and its
 * unread marks.
 */
public class MoreInfo {
    public int drawableId;
    public String tag;
    public boolean isContent;
    public boolean showUnReaded;
    public boolean showUnread1;

    public MoreInfo(int drawableId, String tag, boolean isContent) {
        this.drawableId = drawableId;
        this.tag = tag;
        this.isContent = isContent;
    }
}
