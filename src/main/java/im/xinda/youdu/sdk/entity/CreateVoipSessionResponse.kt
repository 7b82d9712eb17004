/*
 * Reply to creating a voip session, with a nullable voip id and status; the companion constants
 * hold its error codes.
 */
package im.xinda.youdu.sdk.entity

data class CreateVoipSessionResponse(val voipId: String?, val status: Status?) {
    companion object {
        //  多session voip总数上限
        const val ERR_MULTI_SESSION_VOIP_OVER_LIMIT = 140001
        // voip房间人数上限
        const val ERR_VOIP_ROOM_NUM_OVER_LIMIT = 140002
    }

}
