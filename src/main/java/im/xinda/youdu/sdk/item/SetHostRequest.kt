/*
 * Immutable request wrapping one meeting, given by id, with a presenter string.
 */
package im.xinda.youdu.sdk.item

data class SetHostRequest(
        val meeting: Meeting
) {
    data class Meeting(
            val id: String,
            val presenter: String
    )
}
