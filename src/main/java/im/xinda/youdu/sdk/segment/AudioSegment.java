/*
 * Serializable data holder for one audio part of a message; it stores values and does no checking.
 */
package im.xinda.youdu.sdk.segment;

import java.io.Serializable;

public class AudioSegment extends MsgSegmentBase implements Serializable {
	
	private String id;
	private int time;
	private long size;
	private String name;
	private String filePath;
	
	public AudioSegment() {
		// The content type is fixed as AUDIO when the object is built; none of the setters here
		// touch it.
		super(ContentType.AUDIO);
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
