/*
 * Holds a sticker's file ids and GIF flag, and converts them to and from a fastjson JSONObject.
 * init rejects input without fileId, and it falls back to fileId when originalFileId is absent.
 */
package im.xinda.youdu.sdk.item

import com.alibaba.fastjson.JSONObject

class StickerInfo {
    var fileId: String? = null
    var originalFileId: String? = null
    var isGif: Boolean = false
    var fake = false

    fun toJSONObject(): JSONObject? {
        // The result is null only when both ids are null; otherwise each null id is left out and
        // isGif is always written.
        if (fileId == null && originalFileId == null) {
            return null
        }
        val jsonObject = JSONObject()
        fileId?.let {
            jsonObject["fileId"] = it
        }
        originalFileId?.let {
            jsonObject["originalFileId"] = it
        }
        jsonObject["isGif"] = isGif
        return jsonObject
    }

    companion object {
        fun init(jsonObject: JSONObject): StickerInfo? {
            val config = StickerInfo()
            if (jsonObject.getString("fileId") == null) {
                return null
            }
            config.originalFileId = jsonObject.getString("originalFileId")
            config.fileId = jsonObject.getString("fileId")
            // isGif is read only when the key exists, so a missing key keeps false.
            if (jsonObject.getString("isGif") != null)
                config.isGif = jsonObject.getBoolean("isGif")

            if (config.originalFileId == null)
                config.originalFileId = config.fileId

            return config
        }
    }
}
