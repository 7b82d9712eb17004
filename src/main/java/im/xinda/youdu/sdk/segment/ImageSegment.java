/*
 * Serializable data holder for one image part of a message, with its id, name, pixel size, byte
 * size, a GIF flag, an orig flag and a local path; the setters store values as given.
 */
package im.xinda.youdu.sdk.segment;

import java.io.Serializable;

public class ImageSegment extends MsgSegmentBase implements Serializable {

    private String id;
	private String name;

	private int width;
	private int height;
	private boolean gif;

	private long size;
    private boolean orig;
	private String filePath;

	public ImageSegment() {
		// The content type is fixed as IMAGE when the object is built.
		super(ContentType.IMAGE);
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

	public boolean isGif() {
		return gif;
	}

	public void setGif(boolean gif) {
		this.gif = gif;
	}
    public boolean isOrig() {
        return orig;
    }

    /**
     * The setter is named setIsOrig, while the getter is isOrig.
     */
    public void setIsOrig(boolean orig) {
        this.orig = orig;
    }
}
