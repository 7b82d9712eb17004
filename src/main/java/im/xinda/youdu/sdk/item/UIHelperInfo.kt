package im.xinda.youdu.sdk.item

/**
 * The contact card of a helper message: mobile and QQ with their captions, and entries given as
 * parallel lists of titles and urls.
 */
class UIHelperInfo {
    var mobile: String? = null
    var qq: String? = null
    var mobileTitle: String? = null
    var qqTitle: String? = null
    var title: String? = null
    var titles: List<String>? = null
    var urls: List<String>? = null
}
