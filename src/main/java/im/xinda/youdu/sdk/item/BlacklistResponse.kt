/*
 * Holds the ban-check reply. The status code decides the outcome: 1 means ban, 3 means prompt to
 * bind a mobile number, and any other code, or no status, means neither.
 */
package im.xinda.youdu.sdk.item

/**
 * 封禁接口响应
 */
data class BlacklistResponse(
    val data: Data? = null,
    val status: Status? = null
) {
    data class Data(
        val message: String? = null,
        val title: String? = null
    )
    data class Status(
        val code: Int? = null,
        val createAt: String? = null,
        val message: String? = null
    )

    /**
     * 是否封禁
     */
    fun shouldBan(): Boolean = status?.code == 1

    /**
     * 是否要提示绑定手机号
     */
    fun shouldBindMobile(): Boolean = status?.code == 3

}
