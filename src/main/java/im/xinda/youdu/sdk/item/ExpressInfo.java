package im.xinda.youdu.sdk.item;

/**
 * One expression of the picker: its index, its text code and its drawable.
 */
public class ExpressInfo {
    public final int index;
    public final String text;
    public final int sourceId;

    public ExpressInfo(int index, String text, int sourceId) {
        this.index = index;
        this.text = text;
        this.sourceId = sourceId;
    }
}
