package numeric

/**
 * A [Random] class that delegates to a thread's [java.util.Random]
 */
public class ThreadLocalRandomSource : BaseRandom() {
    /**
     * One holder per instance, created once and used by every call.
     */
    private val randomHolder: RandomHolder = RandomHolder()
    override fun getRandom(): java.util.Random = randomHolder.get()

}
