/*
 * Serializable data holder for one emoji part of a message, with its type fixed as EMOJI.
 */
package im.xinda.youdu.segment;

import im.xinda.youdu.sdk.segment.MsgSegmentBase;

import java.io.Serializable;

public class EmojiSegment extends MsgSegmentBase implements Serializable {

	private String emoji;

	public EmojiSegment() {
		super(ContentType.EMOJI);
	}
	
	public String getEmoji() {
		return emoji;
	}

	public void setEmoji(String emoji) {
		this.emoji = emoji;
	}
}
