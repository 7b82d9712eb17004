/*
 * Adapts an Android Choreographer into a Compose frame clock: each withFrameNanos call posts one
 * frame callback and suspends until that callback fires.
 */
package app.cash.molecule

import android.view.Choreographer
import androidx.compose.runtime.MonotonicFrameClock
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import androidx.compose.ui.platform.AndroidUiDispatcher

internal class AndroidUiFrameClock(
  private val choreographer: Choreographer,
) : MonotonicFrameClock {

  override suspend fun <R> withFrameNanos(onFrame: (frameTimeNanos: Long) -> R): R {
    val dispatcher = coroutineContext[ContinuationInterceptor] as? AndroidUiDispatcher
    return suspendCancellableCoroutine { continuation ->
      val callback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
          // runCatching catches an exception from onFrame and passes it to the awaiting coroutine,
          // so it is not thrown on the Choreographer.
          continuation.resumeWith(runCatching { onFrame(frameTimeNanos) })
        }
      }
      choreographer.postFrameCallback(callback)
      // Removes the pending callback when the caller is cancelled, so no callback stays queued for
      // it.
      continuation.invokeOnCancellation {
        choreographer.removeFrameCallback(callback)
      }
    }
  }
}
