package im.xinda.youdu.sdk.utils;

public abstract class IntMath
{
    public static final int floorMod(final int n, final int n2) {
        // Floor quotient: when the signs differ and division is inexact, step down, so -7/2 gives
        // -4.
        final int n3 = n / n2;
        int n4 = n3;
        if ((n ^ n2) < 0) {
            n4 = n3;
            if (n3 * n2 != n) {
                n4 = n3 - 1;
            }
        }
        return Math.abs(Integer.signum(n % n2)) + n4;
    }
}
