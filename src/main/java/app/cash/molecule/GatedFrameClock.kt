/*
 * Forwards each withFrameNanos call to a private BroadcastFrameClock, so callers suspend until
 * that clock's sendFrame runs.
 */
package app.cash.molecule

import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.MonotonicFrameClock

internal class GatedFrameClock : MonotonicFrameClock {
  private val frameClock: BroadcastFrameClock = BroadcastFrameClock()

  override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
    return frameClock.withFrameNanos(onFrame)
  }
}
