/*
 * Orders pairs ascending by their first value, which must be a Number and is truncated to an Int.
 */
package im.xinda.youdu.ui.activities

import android.util.Pair

internal object PairFirstComparator {
    fun compare(lhs: Pair<*, *>, rhs: Pair<*, *>): Int {
        return (lhs.first as Number).toInt() - (rhs.first as Number).toInt()
    }
}
