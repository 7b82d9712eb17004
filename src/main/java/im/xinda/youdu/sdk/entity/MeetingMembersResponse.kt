/*
 * Models a meeting members reply: the member list, a count, and an info block holding an account
 * and the meeting's title and presenter. Both presenter checks compare an account string against
 * info.meeting.presenter using plain string equality.
 */
package im.xinda.youdu.sdk.entity

data class MeetingMembersResponse(
    val code: Int,
    val data: Data
) {
    /**
     * Compares the account stored in info with the presenter account, so it needs no argument.
     */
    val isPresenter: Boolean
        get() = data.info.account == data.info.meeting.presenter

    /**
     * A null account always gives false, since presenter is a non-null String.
     */
    fun isPresenter(account: String?): Boolean {
        return data.info.meeting.presenter == account
    }

    data class Data(
        val members: List<Member>,
        val counting: Int,
        val info: Info
    ) {
        data class Info(
            val account: String,
            val name: String,
            val meeting: Meeting
        ){
            data class Meeting(
                val title: String,
                val presenter: String,
                val presenterName: String
            )
        }
        data class Member(
            val meetingId: String,
            val gid: Int,
            val account: String,
            val name: String,
            val joinTime: Long,
            val tracks: Tracks
        ){
            data class Tracks(
                val typex: String
            )
        }
    }
}
