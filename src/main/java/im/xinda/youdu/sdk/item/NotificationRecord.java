/*
 * Pairs a message id with a show id and a size. The boxed fields stay null until they are set.
 */
package im.xinda.youdu.sdk.item;

public class NotificationRecord {

    private Long msgId;

    private Integer showId;

    private Integer size;

    public NotificationRecord(){

    }

    public Long getMsgId() {
        return msgId;
    }

    public Integer getShowId() {
        return showId;
    }

    /**
     * An unset size reads as 0. setSize takes a primitive, so once it has been set the field is
     * never null.
     */
    public Integer getSize() {
        return size == null ? 0 : size;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setShowId(Integer showId) {
        this.showId = showId;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
