package im.xinda.youdu.sdk.item;

/**
 * A search result; getType tells its kind (0: a user).
 */
public abstract class UISearchInfo {
    public abstract int getType();
}
