/*
 * Integer division rounded toward positive infinity. For example, 7/2 gives 4 and -7/2 gives -3.
 * Division by zero throws.
 */
package im.xinda.youdu.sdk.utils;

public abstract class IntMath
{
    public static final int ceilDiv(final int dividend, final int divisor) {
        final int quotient = dividend / divisor;
        int floorQuotient = quotient;
        if ((dividend ^ divisor) < 0) {
            floorQuotient = quotient;
            if (quotient * divisor != dividend) {
                floorQuotient = quotient - 1;
            }
        }
        return Math.abs(Integer.signum(dividend % divisor)) + floorQuotient;
    }
}
