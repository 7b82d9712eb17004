/*
 * VoIP join reply whose four fields are all nullable and default to null.
 */
package im.xinda.youdu.sdk.entity

data class JoinVoIPResponse(val expireTime: Int? = null,
                            val livekitAddress: List<String>? = null,
                            val status: Status? = null,
                            val token: String? = null)
