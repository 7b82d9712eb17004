/*
 * Gives BaseRandom the calling thread's ThreadLocalRandom, and sends the ranged nextInt, nextLong
 * and nextDouble overloads straight to it. ThreadLocalRandom then does the bound checks and range
 * math.
 */
package random.local

import java.util.concurrent.ThreadLocalRandom

import numeric.BaseRandom

/**
 * A [Random] class that delegates to the current thread's [ThreadLocalRandom].
 */
public class PlatformThreadLocalRandom internal constructor() : BaseRandom() {

    /**
     * The instance is looked up on every call instead of being stored, so each call uses the
     * generator of whichever thread runs it.
     */
    override fun getRandom(): java.util.Random {
        return ThreadLocalRandom.current()
    }

    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

}
