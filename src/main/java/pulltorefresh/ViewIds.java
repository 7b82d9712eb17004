/*
 * Holds four view resource ids as compile-time int constants.
 */
package pulltorefresh;

public abstract class ViewIds {
    public static final int firstViewId = 2131363127;
    public static final int fourthViewId = 2131363131;
    public static final int secondViewId = 2131363128;
    public static final int thirdViewId = 2131363130;
}
