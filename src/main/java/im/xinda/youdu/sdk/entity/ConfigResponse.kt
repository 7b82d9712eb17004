package im.xinda.youdu.sdk.entity

/**
 * Buin配置的项目
 */
data class ConfigResponse(
    val version: Long,
    val value: List<ConfigItem>,
    val status: Status,
){
    /**
     * A feature counts as on if its appId is listed at all, without checking onoff.
     */
    fun isDocOn(): Boolean = value.any { it.appId == "sysDocAssistant" }
    fun isKnowledgeOn(): Boolean = value.any { it.appId == "ydKnowledge" }
    fun isMeetingOn(): Boolean = value.any { it.appId == "ydMeeting" }

    data class Status(
        val code: Int,
        val message: String
    )
}
