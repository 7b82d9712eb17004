/*
 * Serializable data holder for one HTML part of a message, with its type fixed as HTML.
 */
package im.xinda.youdu.segment;

import im.xinda.youdu.sdk.segment.MsgSegmentBase;

import java.io.Serializable;

public class HtmlSegment extends MsgSegmentBase implements Serializable {

	private String html;
	
	public HtmlSegment() {
		super(ContentType.HTML);
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
	
}
