/*
 * Holds an optional LiveKit track reference and gid; showLoading defaults to true.
 */
package im.xinda.youdu.sdk.model

import io.livekit.android.compose.types.TrackReference

data class TrackWrap constructor(val track: TrackReference? = null, val gid: Long? = null, val showLoading: Boolean = true) {

}
