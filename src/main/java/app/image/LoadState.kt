/*
 * Holds a loading flag and a count; EMPTY is the shared not-loading, zero-count value.
 */
package app.image

class LoadState(val loading: Boolean, val count: Int) {
    companion object {
        @JvmField
        val EMPTY = LoadState(loading = false, count = 0)
    }
}
