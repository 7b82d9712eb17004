/*
 * Holds a single public int constant with no other members.
 */
package app.res;

public abstract class BoolIds {
    public static final int singleId = 0x7f0f0004;
}
