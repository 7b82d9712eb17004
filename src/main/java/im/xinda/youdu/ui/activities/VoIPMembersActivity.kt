/*
 * Shows the meeting member list and lets the user invite more people. When the member screen
 * invokes its callback, SessionMemberSelectorActivity opens, preloaded with everyone who has
 * joined or is being called. The selection it returns is passed to
 * VoipSessionManager.inviteMembers. A room-state collector shows a toast and closes the screen
 * once the room disconnects.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.launch
import app.meeting.room.VoIPLiveKitMemberScreen
import im.xinda.youdu.R.string as StringRes
import io.livekit.android.events.RoomEvent as RoomState

class VoIPMembersActivity : AppCompatActivity() {

    /**
     * Declared as a property initializer so it is registered before the activity starts, as the
     * result API requires.
     */
    val selectMemberLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleSelectResult(it)
    }

    private fun handleSelectResult(result: ActivityResult) {
        // When the selector returns no data, such as after a cancel, the cast of null throws and
        // runCatching swallows it, so nobody is invited.
        runCatching {
            @Suppress("UNCHECKED_CAST")
            val allSelects = result.data?.getSerializableExtra("select") as ArrayList<Long>
            VoipSessionManager.inviteMembers(allSelects)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            VoIPLiveKitMemberScreen(Modifier.fillMaxSize()) {
                // Nothing opens unless there is a current session that has an id.
                VoipSessionManager.getSession()?.sessionId?.also { sessionId ->
                    val participants = MeetingModel.getParticipantsFlow().value
                    // Joined participants first, then called members that have not joined yet
                    val allSelects = ArrayList<Long>(participants.size + VoipSessionManager.getCallingMembers().size)
                    // Identities that are missing or not numeric are dropped. Example: joined 12,
                    // 34 and "abc", with 34 and 56 being called, gives [12, 34, 56].
                    participants.mapNotNullTo(allSelects) { it.identity?.value?.toLongOrNull() }
                    val callingMembers = VoipSessionManager.getCallingMembers().filter { uid -> !allSelects.contains(uid) }
                    allSelects.addAll(callingMembers)
                    val intent = Intent(this, SessionMemberSelectorActivity::class.java).apply {
                        putExtra("sessionId", sessionId)
                        putExtra("mode", 1)
                        putExtra("menuName", getString(StringRes.select_member_menu))
                        putExtra("title", getString(StringRes.select_member_title))
                        putExtra("maxSize", 7)
                        putExtra("select", allSelects)
                    }
                    selectMemberLauncher.launch(intent)
                }
            }
        }
        // The collector is cancelled with lifecycleScope when the activity is destroyed, so it
        // never outlives the screen.
        lifecycleScope.launch {
            MeetingModel.collectRoomState { roomState ->
                if (roomState is RoomState.Disconnected) {
                    ToastHelper.showToast(getString(StringRes.room_state_format, getString(StringRes.meeting_disconnected)))
                    finish()
                }
            }
        }
    }
}
