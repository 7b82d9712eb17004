/*
 * Shows the member list of a call: people who have joined the room come first, then people who
 * were called but have not joined yet, each marked with a waiting label. Joined participants come
 * from MeetingModel's participants flow. Called ids come from VoipSessionManager. Both lists get
 * their avatar and display name from VoipSessionManager's avatar cache, keyed by a Long id. An
 * invite button is added below the list only when the current session is not a single session, and
 * the toolbar's back arrow hands off to the back-press dispatcher.
 */
package app.meeting.room

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.R
import app.ui.clickWithVibration

import coil.compose.AsyncImage

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager

/**
 * One fixed 40dp row with an avatar and a name. A null name is shown as empty text, and the avatar
 * value is passed as-is to Coil as its image model.
 */
@Composable
private fun MemberItem(modifier: Modifier = Modifier, avatar: Any?, name: String?) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(4.dp))
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = name ?: "",
            color = Color.Black,
            fontSize = 14.sp
        )
    }
}

@Composable
private fun ToolBar(modifier: Modifier = Modifier, title: String = "") {
    // This is null when no dispatcher owner is provided, and then tapping the back icon does
    // nothing.
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(41.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            modifier = Modifier
                .size(20.dp)
                .align(Alignment.CenterStart)
                .clickWithVibration { back?.onBackPressed() },
            painter = painterResource(R.drawable.tool_back_icon),
            contentDescription = "",
        )
        // The title is centered across the whole bar on its own, so it does not shift with the
        // back icon's width.
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = title,
            color = Color.Black,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun VoIPLiveKitMemberScreen(
    modifier: Modifier = Modifier,
    onInviteMemberClick: () -> Unit
) {
    // Each new emission of the participants flow recomposes this screen with the new list.
    val participants =
        MeetingModel.instance.participantsFlow.collectAsState()
    // This is remembered with no keys, so it is worked out once while the screen stays in
    // composition and does not follow later session changes. If there is no current session, the
    // lookup is done with an empty id.
    val isSingSession = remember {
        YDApiClient.modelManager.sessionModel
            .findSessionInfo(VoipSessionManager.getSession()?.sessionId ?: "")
            .isSingleSession
    }
    // Called members that have not joined the room yet
    val inviteIdList = derivedStateOf {
        // Participant names are compared as strings against called ids in normalized form. For
        // example, a called id "0042" becomes "42" through toLong().toString(), so it matches a
        // participant named "42". A called id that is not a number makes toLong throw.
        val exitUniqueIdList = participants.value.map { it.name }.toSet()
        VoipSessionManager.getCallingMembers().filter {
            !exitUniqueIdList.contains(it.toLong().toString())
        }
    }
    Column(
        modifier = modifier.background(Color.White),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        ToolBar(title = stringResource(R.string.member_string))
        // weight(1f) lets the scrolling list take all the height left over, so the invite button
        // stays fixed at the bottom instead of scrolling away.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            // The participant's name is used as the cache key. A name that is not a number gives a
            // null key, so that row shows no cached avatar and an empty name.
            participants.value.forEach {
                MemberItem(
                    avatar = VoipSessionManager.getAvatarCache()[it.name?.toLongOrNull()]?.icon,
                    name = VoipSessionManager.getAvatarCache()[it.name?.toLongOrNull()]?.name
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            // Each waiting member's cached name gets the waiting label added after it. With no
            // cache entry, the row shows only the label.
            inviteIdList.value.forEach {
                MemberItem(
                    avatar = VoipSessionManager.getAvatarCache()[it.toLong()]?.icon,
                    name = "${VoipSessionManager.getAvatarCache()[it.toLong()]?.name ?: ""}${
                        stringResource(
                            R.string.call_status_waiting_string
                        )
                    }"
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
        // Inviting more people is offered only in sessions that are not single sessions.
        if (!isSingSession) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
                    .fillMaxWidth()
                    .height(44.dp)
                    .border(1.dp, Color(0xFFE3E3E3), RoundedCornerShape(4.dp))
                    .clickWithVibration(onInviteMemberClick),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.invite_member_string),
                    color = Color(0xFF5F5F5F),
                    fontSize = 16.sp
                )
            }
        }
    }
}
