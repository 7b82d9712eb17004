/*
 * Enables or disables the given participant's microphone track, retrying until that track exists.
 */
package im.xinda.youdu.sdk.model

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

class UnmuteMicTask(
    private val participant: Participant,
    private val enabled: Boolean
) {

    suspend operator fun CoroutineScope.invoke() {
        var success = false
        // Waits 100 ms, then tries every 100 ms. After 3 seconds, withTimeoutOrNull ends the loop
        // without an exception, after roughly 29 tries.
        withTimeoutOrNull(3000L) {
            delay(100L)
            // retry until the microphone track is available
            while (true) {
                try {
                    // A missing publication or track makes !! throw NullPointerException, which
                    // counts as a failed try.
                    participant.getTrackPublication(Track.Source.MICROPHONE)!!
                        .track!!
                        .enabled = enabled
                    success = true
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                if (success) {
                    break
                }
                delay(100L)
            }
        }
    }
}
