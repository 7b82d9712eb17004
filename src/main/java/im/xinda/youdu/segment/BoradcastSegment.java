/*
 * Serializable data holder for a broadcast message part: a title and the receiver text to display.
 */
package im.xinda.youdu.segment;

import im.xinda.youdu.sdk.segment.MsgSegmentBase;

import java.io.Serializable;

public class BoradcastSegment extends MsgSegmentBase implements Serializable {
	
	private String title;
	private String displayReceivers;
	
	public BoradcastSegment() {
		// The content type is fixed as BROADCAST when the object is built.
		super(ContentType.BROADCAST);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDisplayReceivers() {
		return displayReceivers;
	}

	public void setDisplayReceivers(String cc) {
		this.displayReceivers = cc;
	}

}
