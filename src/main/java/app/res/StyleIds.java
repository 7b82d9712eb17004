/*
 * Holds a single public int constant with no other members.
 */
package app.res;

public abstract class StyleIds {
    public static final int defaultId = 0x7f15014c;
}
