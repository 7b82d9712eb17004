/*
 * Serializable data holder for one file part of a message: its id, name, size and local path, with
 * no checks.
 */
package im.xinda.youdu.sdk.segment;

import java.io.Serializable;

public class FileSegment extends MsgSegmentBase implements Serializable {

	private String id;
	private String name;
	private long size;
	private String filePath;

	public FileSegment() {
		// The content type is fixed as FILE when the object is built.
		super(ContentType.FILE);
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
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
	
}
