// Stand-in for livekit-android-compose-components (not served by the registry): written from the
// project's callers.
package io.livekit.android.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import io.livekit.android.compose.types.TrackReference
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.VideoTrack
import livekit.org.webrtc.RendererCommon

enum class ScaleType {
    FitInside,
    Fill,
}

/**
 * Draws the referenced video track; nothing is drawn while the reference has no video track.
 */
@Composable
fun VideoTrackView(
    trackReference: TrackReference?,
    modifier: Modifier = Modifier,
    passedRoom: Room? = null,
    mirror: Boolean = false,
    scaleType: ScaleType = ScaleType.Fill,
) {
    val videoTrack = trackReference?.publication?.track as? VideoTrack
    val context = LocalContext.current
    val renderer = remember(passedRoom) {
        TextureViewRenderer(context).also { passedRoom?.initVideoRenderer(it) }
    }
    DisposableEffect(renderer) {
        onDispose { renderer.release() }
    }
    DisposableEffect(renderer, videoTrack) {
        videoTrack?.addRenderer(renderer)
        onDispose { videoTrack?.removeRenderer(renderer) }
    }
    AndroidView(
        factory = { renderer },
        modifier = modifier,
        update = {
            it.setMirror(mirror)
            it.setScalingType(
                if (scaleType == ScaleType.Fill) RendererCommon.ScalingType.SCALE_ASPECT_FILL
                else RendererCommon.ScalingType.SCALE_ASPECT_FIT
            )
        }
    )
}

/**
 * Shows the device camera before joining. The media engine's stand-in (io.livekit.android.LiveKit)
 * captures no camera, so the preview stays blank.
 */
@Composable
fun CameraPreview(
    modifier: Modifier = Modifier,
    cameraPosition: CameraPosition = CameraPosition.FRONT,
    mirrored: Boolean = true,
) {
    val context = LocalContext.current
    val renderer = remember { TextureViewRenderer(context) }
    AndroidView(factory = { renderer }, modifier = modifier, update = { it.setMirror(mirrored) })
}
