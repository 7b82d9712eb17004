/*
 * Turns a server config reply into a ConfigResponse for Gson. It reads version and status straight
 * from the object and parses the item list from a JSON string nested inside it.
 */
package im.xinda.youdu.sdk.entity

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ConfigResponseDeserializer : JsonDeserializer<ConfigResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ConfigResponse? {
        return try {
            val jsonObject = json.asJsonObject

            val version = jsonObject.get("version").asLong
            val status = context.deserialize<ConfigResponse.Status>(
                jsonObject.getAsJsonObject("status"),
                ConfigResponse.Status::class.java
            )
            // "value" holds the item list as an embedded JSON string
            val valueStr = jsonObject.get("value").asString
            // A fresh Gson parses the string, so adapters registered on the outer Gson do not
            // apply to ConfigItem. The TypeToken keeps the List element type.
            val items = Gson().fromJson<List<ConfigItem>>(valueStr, object : TypeToken<List<ConfigItem>>() {}.type)
            ConfigResponse(version, items, status)
        } catch (e: Exception) {
            // 记录异常，便于后续排查
            println("Error in deserialization: ${e.message}")
            // A missing field, a wrong type or a malformed inner string all end here, so the
            // caller gets null rather than an exception.
            null
        }
    }
}
