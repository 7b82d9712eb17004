/*
 * Holds one layout resource id as a compile-time int constant.
 */
package pulltorefresh;

public abstract class LayoutIds {
    public static final int layoutId = 2131558573;
}
