/*
 * A Gson deserializer that rebuilds EntConfigResponse from an object whose app list arrives as a
 * JSON-encoded string, so that list is parsed twice.
 */
package im.xinda.youdu.sdk.item

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class EntConfigResponseDeserializer : JsonDeserializer<EntConfigResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): EntConfigResponse {
        val jsonObject = json.asJsonObject
        // A missing "version" key gives null here and throws.
        val version = jsonObject["version"].asLong
        val status = context.deserialize<EntConfigResponse.Status>(jsonObject.getAsJsonObject("status"), EntConfigResponse.Status::class.java)
        
        // "value" holds the app list as a JSON-encoded string
        val valueString = jsonObject["value"].asString
        // A fresh Gson, without this deserializer registered, parses the inner string; the
        // anonymous TypeToken keeps the List element type at runtime.
        val value = Gson().fromJson<List<EntConfigResponse.AppInfo>>(valueString, object : TypeToken<List<EntConfigResponse.AppInfo>>() {}.type)

        return EntConfigResponse(version, value, status)
    }
}
