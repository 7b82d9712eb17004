package im.xinda.youdu.sdk.item

import com.alibaba.fastjson.JSONArray

/**
 * A system or broadcast message as its list shows it. A fake one is the placeholder at the end
 * of the list while more messages load.
 */
class UISystemMsgInfo {
    var isNew: Boolean = false
    var isFake: Boolean = false
    var title: String? = null
    var content: JSONArray? = null
    var time: Long = 0
    var msgId: Long = 0
    var sessionId: String? = null
    var gid: Long = 0
    var receiveString: String? = null
    var from: String? = null

    fun setIsNew(isNew: Boolean) {
        this.isNew = isNew
    }
}
