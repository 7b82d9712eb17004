/*
 * Mutable announcement holder; gid and time default to zero.
 */
package im.xinda.youdu.sdk.item

class AnnouncementInfo(var title: String?, var content: String?, var gid: Long = 0, var time: Long = 0)
