/*
 * Declares an abstract recommended-user fetch for subclasses, plus a notification-name string
 * constant.
 */
package im.xinda.youdu.sdk.model;

public abstract class YDSelectModel {
    protected YDSelectModel() {
    }
    abstract public void getRecommendedUserList() ;

    public static final String kHOTLISTNOTIFICATION = "kHOTLISTNOTIFICATION";
}
