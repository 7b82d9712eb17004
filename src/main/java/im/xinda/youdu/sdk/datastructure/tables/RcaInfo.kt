/*
 * Plain holder; every field has a default, so RcaInfo() is valid.
 */
package im.xinda.youdu.sdk.datastructure.tables

class RcaInfo(var entId: Int = 0, var name: String = "", var show: Boolean = false)
