package im.xinda.youdu.sdk.segment;

/**
 * One piece of a parsed text: its content type and its range [start, end) in the text.
 */
public class SegmentInfo {
    private final MsgSegmentBase.ContentType type;
    private final int start;
    private final int end;

    public SegmentInfo(MsgSegmentBase.ContentType type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public MsgSegmentBase.ContentType getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
