// Stand-in for livekit-android's LiveKit entry point (the media engine: WebRTC's native library
// can't run on the JVM, and its audio switch is served by no registry). init loads nothing;
// create hands out the room's stand-in (room/Room.kt), which connects to nothing.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room
import io.livekit.android.util.LoggingLevel

object LiveKit {
    @JvmStatic
    var loggingLevel: LoggingLevel = LoggingLevel.OFF

    @JvmStatic
    var enableWebRTCLogging: Boolean = false

    fun init(appContext: Context) {
    }

    fun create(appContext: Context): Room = Room(appContext)
}
