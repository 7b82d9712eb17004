package im.xinda.youdu.sdk.segment;

/**
 * Base of all message segments. It holds a ContentType and an int msgType. The two match unless
 * setMsgType is called.
 */
public abstract class MsgSegmentBase {
    // NOTICE: do not modify these content types

    public static final int SEGMENT_TYPE_PLAIN_TEXT = 0; // for normal text
    public static final int SEGMENT_TYPE_IMG_TEXT = 1; // for text with images
    public static final int SEGMENT_TYPE_HTML = 2;      // for html
    public static final int SEGMENT_TYPE_FILE = 3;      // for attachments
    public static final int SEGMENT_TYPE_AUDIO = 4;     // for audio
    public static final int SEGMENT_TYPE_BROADCAST = 5; // for broadcast msg
    public static final int SEGMENT_TYPE_SYSTEM = 6;    // for system notification, such as group created
    public static final int SEGMENT_TYPE_SMS = 7;       // for sms

    public static final int SEGMENT_TYPE_NOTIFICATION = 8; // for notifications, such as messages from APPs
    public static final int SEGMENT_TYPE_CARD = 9; // for card-format message
    public static final int SEGMENT_TYPE_AT = 10;      // for "@"
    public static final int SEGMENT_TYPE_QINIU_FILE = 11; // for Qiniu file
    public static final int SEGMENT_TYPE_RECORD = 12; // for recordings

    public static final int SEGMENT_TYPE_VIDEO = 13;   // for video
    public static final int SEGMENT_TYPE_P2P = 14;     // for p2p msg

    // the following types are for app messages
    public static final int SEGMENT_TYPE_APP_TEXT = 15;           // for app msgs with only text
    public static final int SEGMENT_TYPE_APP_IMG = 16;            // for app msgs with only images
    public static final int SEGMENT_TYPE_APP_IMG_TEXT = 17;       // for app msgs with images and text
    public static final int SEGMENT_TYPE_APP_FILE = 18;           // for files
    public static final int SEGMENT_TYPE_APP_LINK = 19;           // for link

    public static final int SEGMENT_TYPE_REVOCATION = 20; // for msg revocation
    public static final int SEGMENT_TYPE_HINT = 21;           // for session hint
    public static final int SEGMENT_TYPE_VOTE = 22;           // for vote msg
    public static final int SEGMENT_TYPE_VOIP = 23;           // for voip msg


    public static final int SEGMENT_TYPE_CHAT_LINK = 24; // for link
    public static final int SEGMENT_TYPE_EMAIL = 25; // for email link
    public static final int SEGMENT_TYPE_LOCATION = 26; // for location link


    public static final int SEGMENT_TYPE_NETDISK = 28; // net disk
    public static final int SEGMENT_TYPE_ONLINEDOC = 30; // online doc


    /**
     * Values 0–30 match the SEGMENT_TYPE_* constants one for one, and 27 and 29 are absent from
     * both. Values from 100 have no SEGMENT_TYPE_* constant. No check here catches two entries
     * sharing a value.
     */
    public enum ContentType {
        PLAIN_TEXT(0),
        IMG_TEXT(1),
        HTML(2),
        FILE(3),AUDIO(4),
        BROADCAST(5),
        SYSTEM(6),
        SMS(7),
        NOTIFICATION(8),
        CARD(9),
        AT(10),
        QINIUFILE(11),
        RECORD(12),
        VIDEO(13),
        P2P(14),
        APP_TEXT(15),
        APP_IMG(16),
        APP_IMG_TEXT(17),
        APP_FILE(18),
        APP_LINK(19),
        REVOCATION(20),
        HINT(21),
        VOTE(22),
        VOIP(23),
        AppLink(24),
        Email(25),
        Location(26),
        NETDISK(28),
        ONLINEDOC(30),
        EMOJI(100),
        IMAGE(101),
        HEAD(102),
        LOGO(103),
        VIDEO_PREVIEW(104),
        SESSION_SPACE_FILE(105),
        NET_DISK_FILE(106),;

        private int value = 0;

        private ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    private ContentType contentType;
    private int msgType;

    /**
     * The type must be non-null, because getValue is called on it at once. msgType starts equal to
     * the type's value.
     */
    public MsgSegmentBase(final ContentType type) {
        contentType = type;
        msgType = contentType.getValue();
    }

    public ContentType getContentType() {
        return contentType;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Resets msgType to the new type's value, which discards anything set through setMsgType.
     */
    public void setContentType(final ContentType type) {
        contentType = type;
        msgType = contentType.getValue();
    }

    /**
     * Changes msgType alone. After this, getMsgType may differ from getContentType().getValue()
     * until the next setContentType.
     */
    public void setMsgType(int type) {
        msgType = type;
    }
}
