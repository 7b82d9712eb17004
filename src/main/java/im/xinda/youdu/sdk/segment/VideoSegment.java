/*
 * Holds the fields of one video message part, each read and written through a plain getter and
 * setter with no checks, so unset fields stay 0 or null.
 */
package im.xinda.youdu.sdk.segment;

import java.io.Serializable;

/**
 * Video message part. msgType starts at 13, which matches SEGMENT_TYPE_VIDEO. It is not the same
 * as VIDEO_PREVIEW, whose value is 104.
 */
public class VideoSegment extends MsgSegmentBase implements Serializable {

    private String id;

    private int time;

    /**
     * Width and height take any int as given; zero or negative values are stored unchanged.
     */
    private int width;
    private int height;

    private long size;
    private String name;
    private String filePath;

    /**
     * Passing ContentType.VIDEO to the base constructor is what gives msgType its starting value.
     */
    public VideoSegment() {
        super(ContentType.VIDEO);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    /**
     * Accepts any int; nothing here ties time to size or filePath.
     */
    public void setTime(int time) {
        this.time = time;
    }

}
