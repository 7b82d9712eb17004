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
     * A feature counts as on if its appId is listed with onoff 1.
     */
    fun isDocOn(): Boolean = value.any { it.appId == "sysDocAssistant" && it.onoff == 1 }
    fun isKnowledgeOn(): Boolean = value.any { it.appId == "ydKnowledge" && it.onoff == 1 }
    fun isMeetingOn(): Boolean = value.any { it.appId == "ydMeeting" && it.onoff == 1 }

    data class Status(
        val code: Int,
        val message: String
    )
}
