/*
 * Holds a help entry's title and url, both reassignable after construction.
 */
package im.xinda.youdu.sdk.item

class HelpInfo(
    var title: String,
    var url: String
)
