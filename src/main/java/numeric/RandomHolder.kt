package numeric

/**
 * Gives each thread its own [java.util.Random], created on the thread's first get().
 */
internal class RandomHolder : ThreadLocal<java.util.Random>() {
    override fun initialValue(): java.util.Random = java.util.Random()
}
