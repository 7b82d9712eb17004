/*
 * Passes each room event to the suspending callback; a null room or a null event source returns
 * immediately.
 */
package im.xinda.youdu.sdk.model

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room

internal class RoomEventCollector(private val collector: suspend (RoomEvent) -> Unit) {
    suspend fun collect(room: Room?) {
        room?.events?.events?.collect{
            collector(it)
        }
    }
}
