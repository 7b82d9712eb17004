/*
 * Attachment file states, each tied to a fixed int, which Attachment stores in its fileState
 * column.
 */
package im.xinda.youdu.datastructure.tables;

public enum Attachment$AttachmentState {
    READY(0),
    PENDING(1),
    FAILED(2),
    VOICE_UN_PLAY(3),
    VOICE_PLAYED(4),
    NOT_EXIST_IN_SVR(5);

    private int value;

    Attachment$AttachmentState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
