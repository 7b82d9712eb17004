package im.xinda.youdu.sdk.item

class UISmsUserInfo {
    //通讯录用户
    var gid: GID = 0L
    //0:org 1:外部短信
    var type: Int = 0// 0 local 1 outside sms
    /**
     * Org users are keyed by gid and outside SMS users by mobile, or "" when mobile is unset.
     */
    val key: String
        get() {
            return if (type == 0) {
                gid.toString()
            } else {
                mobile ?: ""
            }
        }

    var name: String = ""//展示用
    //外部短信用户
    var mobile: String? = null
}
