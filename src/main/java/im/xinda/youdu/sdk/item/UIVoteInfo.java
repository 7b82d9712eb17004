/*
 * Plain holder for a vote's id, deadline and title, each with a getter and a setter.
 */
package im.xinda.youdu.sdk.item;

public class UIVoteInfo {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without the accessors.
     */
    long voteId;
    long deadline;
    String title;

    public long getDeadline() {
        return deadline;
    }

    public String getTitle() {
        return title;
    }

    public long getVoteId() {
        return voteId;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoteId(long voteId) {
        this.voteId = voteId;
    }
}
