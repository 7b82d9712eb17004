/*
 * Handles room disconnects for the meeting screen. When invoked with a coroutine scope, it passes
 * the invoke of a new DisconnectEventLambda to MeetingModel.collectRoomState as the callback for
 * room events. That handler ignores every event except Disconnected. For a disconnect it either
 * picks one of three dialog flags or logs the reason, then resets the audio route and finishes the
 * hosting Activity. The three MutableState flags belong to the caller and are passed in, so the
 * handler writes straight into the caller's state.
 */
package im.xinda.youdu.ui.screens

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.model.MeetingModel
import io.livekit.android.events.DisconnectReason
import kotlinx.coroutines.CoroutineScope
import io.livekit.android.events.RoomEvent as RoomState

private class CollectDisconnectLambda(
    private val context: Context,
    private val floatDialogShown: MutableState<Boolean>,
    private val infoDialogShown: MutableState<Boolean>,
    private val permissionDialogShown: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call builds a new DisconnectEventLambda over the same context and the same three flag
     * objects.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        MeetingModel.collectRoomState(
            DisconnectEventLambda(
                context,
                floatDialogShown,
                infoDialogShown,
                permissionDialogShown,
            )::invoke,
        )
    }

    /**
     * Event handler that holds the caller's dialog flags; the only way it changes them is to set
     * one to true.
     */
    private class DisconnectEventLambda(
        private val context: Context,
        private val floatDialogShown: MutableState<Boolean>,
        private val infoDialogShown: MutableState<Boolean>,
        private val permissionDialogShown: MutableState<Boolean>,
    ) : suspend (RoomState) -> Unit {
        override suspend operator fun invoke(event: RoomState) {
            // Any other RoomEvent returns at once, leaving the audio route and the Activity
            // untouched.
            if (event is RoomState.Disconnected) {
                // Only an unexpected disconnect shows a dialog; the screen is closed in every case.
                if (!MeetingModel.busyFlag.get() && MeetingModel.roomStateFlow.value != null) {
                    // Three reasons set a dialog flag. The other listed reasons only log the enum
                    // name through Logger.error, and any reason not listed does nothing here. For
                    // example, PARTICIPANT_REMOVED sets floatDialogShown to true, while
                    // CONNECTION_TIMEOUT only writes a log line. With busyFlag set, neither
                    // happens.
                    when (event.reason) {
                        DisconnectReason.CLIENT_INITIATED -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.DUPLICATE_IDENTITY -> {
                            Logger.error(event.reason.toString())
                        }

                        // SERVER_SHUTDOWN is the only reason that sets infoDialogShown; the
                        // confirm action in MeetingDialogContent sets it back to false.
                        DisconnectReason.SERVER_SHUTDOWN -> {
                            setInfoDialogShown(infoDialogShown, true)
                        }

                        // The float dialog flag is set only for PARTICIPANT_REMOVED.
                        DisconnectReason.PARTICIPANT_REMOVED -> {
                            setFloatDialogShown(floatDialogShown, true)
                        }

                        // The permission dialog flag is set only for ROOM_DELETED.
                        DisconnectReason.ROOM_DELETED -> {
                            setPermissionDialogShown(permissionDialogShown, true)
                        }

                        DisconnectReason.STATE_MISMATCH -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.JOIN_FAILURE -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.UNKNOWN_REASON -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.SIGNAL_CLOSE -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.MIGRATION -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.ROOM_CLOSED -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.USER_UNAVAILABLE -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.USER_REJECTED -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.SIP_TRUNK_FAILURE -> {
                            Logger.error(event.reason.toString())
                        }

                        DisconnectReason.CONNECTION_TIMEOUT -> {
                            Logger.error(event.reason.toString())
                        }

                        else -> {}
                    }
                }
                // Runs for every Disconnected event after any flag write above. The Activity is
                // finished only when context really is an Activity; for any other Context the safe
                // cast gives null and nothing is closed.
                MeetingModel.resetAudioRoute()
                (context as? Activity)?.finish()
            }
        }
    }
}
