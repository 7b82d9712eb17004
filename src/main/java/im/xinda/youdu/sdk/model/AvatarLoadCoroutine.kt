/*
 * Takes the member's image text after "base64," (or the whole text if that is missing), decodes it
 * and caches the bytes in metadataMap by account.
 */
package im.xinda.youdu.sdk.model

import android.util.Base64
import im.xinda.youdu.sdk.entity.MeetingMembersResponse

internal suspend fun avatarLoadCoroutine(member: MeetingMembersResponse.Data.Member) {
    MeetingModel.apply {
        metadataMap[member.account] = getMemberImage(member.account).substringAfter("base64,")
            .let { Base64.decode(it, 0) }
    }
}
