package numeric

import kotlin.random.Random

/**
 * A [Random] class that implements its methods by calling a [getRandom] method, returning a [java.util.Random].
 * Implementing classes can get their [java.util.Random] from wherever, either locally, or statically and shared.
 */
public abstract class BaseRandom internal constructor() : Random() {
    override fun nextInt(bound: Int): Int = getRandom().nextInt(bound)
    public abstract fun getRandom(): java.util.Random
    /**
     * Keeps the high bitCount bits of one nextInt() call. A bitCount of 0 yields 0, not the whole
     * value.
     */
    override fun nextBits(bitCount: Int): Int = takeUpperBits(getRandom().nextInt(), bitCount)
    override fun nextInt(): Int = getRandom().nextInt()

    override fun nextBoolean(): Boolean = getRandom().nextBoolean()

    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = getRandom().nextDouble()

    override fun nextFloat(): Float = getRandom().nextFloat()

    override fun nextLong(): Long = getRandom().nextLong()

}
