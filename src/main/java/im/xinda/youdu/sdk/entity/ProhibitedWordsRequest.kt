package im.xinda.youdu.sdk.entity

/**
 * @Explain 请求
 */
data class ProhibitedWordsRequest(
        val buin: Int,
        val batch: String? = null
)
