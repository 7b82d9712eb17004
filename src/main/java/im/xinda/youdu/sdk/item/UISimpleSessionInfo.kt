/*
 * Mutable session summary with title, type, department, pinyin and department-group flag.
 */
package im.xinda.youdu.sdk.item

class UISimpleSessionInfo {
    var sessionId: String? = null

    var title = ""

    var type = 0

    var belongDeptId = 0

    var pinyin = ""

    var isDeptGroup = false
}
