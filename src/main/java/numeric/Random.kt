/*
 * Rejects empty half-open ranges [from, until) with an IllegalArgumentException that carries a
 * shared message, and finds the index of the highest set bit.
 */
package numeric

internal fun rangeEmptyMessage(from: Any, until: Any): String = "Random range is empty: [$from, $until)."

internal fun checkRangeDouble(from: Double, until: Double) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkRangeInt(from: Int, until: Int) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkRangeLong(from: Long, until: Long) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * For example, 8 has 28 leading zeros, so the result is 31 - 28 = 3. Zero has 32 leading zeros, so
 * it gives -1.
 */
internal fun floorLog2(value: Int): Int = Int.SIZE_BITS - 1 - value.countLeadingZeroBits()

// Returns the upper [bitCount] bits of [value]; 0 when bitCount is 0.
internal fun takeUpperBits(value: Int, bitCount: Int): Int =
    (value ushr (32 - bitCount)) and (-bitCount shr 31)
