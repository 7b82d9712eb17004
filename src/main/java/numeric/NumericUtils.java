package numeric;

public abstract class NumericUtils {
    /**
     * This equals 2^53, so any combined value below 2^53 gives a result in [0, 1).
     */
    static final double FRACTION_MAX = 9.007199254740992E15d;

    // Joins the parts as (high << 27) + low and scales the result by 2^53.
    public static final double combineToDouble(int high, int low) {
        return (((long) high << 27) + low) / FRACTION_MAX;
    }
}
