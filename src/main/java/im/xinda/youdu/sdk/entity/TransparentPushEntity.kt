/*
 * A pass-through push holding a type and a raw payload string, where type 1 marks VoIP.
 */
package im.xinda.youdu.sdk.entity

data class TransparentPushEntity(
        val type: Int? = null,
        val payload: String? = null
) {
    companion object {
        const val TYPE_VOIP = 1
    }
}
