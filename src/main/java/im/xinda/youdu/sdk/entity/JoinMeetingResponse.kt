/*
 * Join-meeting reply: an Int code plus a non-null Data payload with the meeting, a token, an
 * expiry time and an address list.
 */
package im.xinda.youdu.sdk.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class JoinMeetingResponse(val code:Int,
                               val data: Data) {

    /**
     * Parcelize generates the Parcelable code for Data and Meeting; the outer response stays
     * non-Parcelable.
     */
    @Parcelize
    data class Data(val meeting:Meeting,
                    val token: String,
                    val expireTime:Long,
                    val lkAddr:List<String>):Parcelable{
        @Parcelize
        data class Meeting(val id:String, val title: String, val state: Int, val createTime: Long, val organiserAcc: String) : Parcelable
    }
}
