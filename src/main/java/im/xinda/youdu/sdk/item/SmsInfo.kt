package im.xinda.youdu.sdk.item

import com.alibaba.fastjson.JSONObject

/**
 * One text message of the phone's inbox, as handed to a web app.
 */
class SmsInfo {
    var id: Int = 0
    var address: String? = null
    var content: String? = null
    var time: Long = 0
    var isRead: Boolean = false

    fun toJsonObject(): JSONObject = JSONObject().also {
        it["id"] = id
        it["address"] = address
        it["content"] = content
        it["time"] = time
        it["isRead"] = isRead
    }
}
