/*
 * Declares a data-set type enum whose single Location entry holds 0.
 */
package im.xinda.youdu.sdk.storage

class AppDataSetManager {
    enum class Type(var value: Int) {
        Location(0)
    }

    companion object
}
