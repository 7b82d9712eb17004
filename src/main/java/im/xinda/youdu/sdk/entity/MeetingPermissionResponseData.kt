/*
 * Holds a meeting-permission reply: an admin flag plus nested create and use flags, each null
 * unless supplied.
 */
package im.xinda.youdu.sdk.entity

data class MeetingPermissionResponseData(
    val isAdmin: Boolean? = null,
    val permission: Permission? = null
) {

    data class Permission(
        val canCreateMeeting: Boolean? = null,
        val canUseMeeting: Boolean? = null
    )

}
