/*
 * Orders pairs by their first element, read as a number and compared as a long; a first element
 * that is not a number makes the cast throw. Returns -1, 0 or 1.
 */
package im.xinda.youdu.ui.activities

import android.util.Pair

internal object ReEditPairComparator : (Pair<*, *>, Pair<*, *>) -> Int {

    fun compare(lhs: Pair<*, *>, rhs: Pair<*, *>): Int {
        val lhsTime = (lhs.first as Number).toLong()
        val rhsTime = (rhs.first as Number).toLong()
        return if (lhsTime < rhsTime) {
            -1
        } else {
            if (lhs.first == rhs.first) 0 else 1
        }
    }

    override fun invoke(lhs: Pair<*, *>, rhs: Pair<*, *>): Int {
        return compare(lhs, rhs)
    }
}
