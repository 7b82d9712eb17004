/*
 * Abstract base for message segments that keeps a ContentType and a parallel int msgType. The
 * constructor and setContentType set msgType to the type's value, but setMsgType changes msgType
 * alone, so after it the two can differ. The SEGMENT_TYPE constants match the ContentType values 0
 * to 13; the values 100 to 104 have no constant.
 */
package im.xinda.youdu.segment;

public abstract class MsgSegmentBase {
	
	private ContentType contentType;
	
	public static final int SEGMENT_TYPE_PLAIN_TEXT = 0;
	public static final int SEGMENT_TYPE_IMG_TEXT = 1;
	public static final int SEGMENT_TYPE_HTML = 2;
	public static final int SEGMENT_TYPE_FILE = 3;
	public static final int SEGMENT_TYPE_AUDIO = 4;
	public static final int SEGMENT_TYPE_BROADCAST = 5;
	public static final int SEGMENT_TYPE_SYSTEM = 6;
	public static final int SEGMENT_TYPE_SMS = 7;
	public static final int SEGMENT_TYPE_NOTIFICATION = 8;
	public static final int SEGMENT_TYPE_CARD = 9;
	public static final int SEGMENT_TYPE_AT = 10;
	public static final int SEGMENT_TYPE_QINIU_FILE = 11;
	public static final int SEGMENT_TYPE_RECORD = 12;
	public static final int SEGMENT_TYPE_VIDEO = 13;
	
	private int msgType; 
	
	public int getMsgType() {
		return msgType;
	}
	
	/**
	 * Changes only msgType; contentType keeps its earlier value.
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public MsgSegmentBase(ContentType contentType) {
		this.contentType = contentType;
		// Starts msgType in step with the type, e.g. VIDEO gives 13.
		this.msgType = contentType.getValue();
	}
	
	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
		this.msgType = contentType.getValue();
	}

	/**
	 * The values 0 to 13 match the SEGMENT_TYPE constants above, and 100 to 104 lie beyond them.
	 */
	public enum ContentType {
		PLAIN_TEXT(0),
		IMG_TEXT(1),
		HTML(2),
		FILE(3),
		AUDIO(4),
		BROADCAST(5),
		SYSTEM(6),
		SMS(7),
		NOTIFICATION(8),
		CARD(9),
		AT(10),
		QINIUFILE(11),
		RECORD(12),
		VIDEO(13),
		EMOJI(100),
		IMAGE(101),
		HEAD(102),
		LOGO(103),
		VIDEO_PREVIEW(104);
		private int value;

		private ContentType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
}
