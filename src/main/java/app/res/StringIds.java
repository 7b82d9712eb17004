/*
 * Holds three public int constants; the first two are consecutive values.
 */
package app.res;

public abstract class StringIds {
    public static final int firstId = 0x7f100014;
    public static final int secondId = 0x7f100015;
    public static final int thirdId = 0x7f100025;
}
