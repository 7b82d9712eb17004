/*
 * Serializable data holder for one plain-text part of a message, with its type fixed as
 * PLAIN_TEXT.
 */
package im.xinda.youdu.segment;

import im.xinda.youdu.sdk.segment.MsgSegmentBase;

import java.io.Serializable;

public class TextSegment extends MsgSegmentBase implements Serializable {

	private String text;
	
	public TextSegment() {
		super(ContentType.PLAIN_TEXT);
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
