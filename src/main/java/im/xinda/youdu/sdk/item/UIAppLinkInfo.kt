package im.xinda.youdu.sdk.item

/**
 * One article or link card of an app message. names and urls are parallel lists, one entry per
 * button; linkType 5 marks an online document, whose state onlineDocState holds.
 */
class UIAppLinkInfo {
    var articleId: String? = null
    var url: String? = null
    var summary: String? = null
    var title: String? = null
    var mediaId: String? = null
    var remark: String? = null
    var onlineDocState: Int = 0
    var returnTips: String? = null
    var names: List<String>? = null
    var urls: List<String>? = null
    var params: String? = null
    var tips: String? = null
    var subTitle: String? = null
    var linkType: Int = 0
}
