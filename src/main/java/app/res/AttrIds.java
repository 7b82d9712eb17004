/*
 * Holds two public int constants whose values differ by exactly one.
 */
package app.res;

public abstract class AttrIds {
    public static final int firstAttr = 0x7f040289;

    public static final int secondAttr = 0x7f04028a;
}
