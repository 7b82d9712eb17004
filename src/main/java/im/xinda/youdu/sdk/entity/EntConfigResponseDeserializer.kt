/*
 * Converts a server JSON object into an EntConfigResponse. Version and status are read directly
 * from the object. The app list is parsed in a second pass from a JSON string held in the value
 * field.
 */
package im.xinda.youdu.sdk.entity

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class EntConfigResponseDeserializer : JsonDeserializer<EntConfigResponse> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): EntConfigResponse {
        val jsonObject = json.asJsonObject
        val version = jsonObject.get("version").asLong
        val info = context.deserialize<EntConfigResponse.Status?>(
            jsonObject.getAsJsonObject("status"),
            EntConfigResponse.Status::class.java
        )
        // "value" holds the app list as an embedded JSON string
        val valueJson = jsonObject.get("value").asString
        // A fresh Gson parses the nested string, so adapters registered on the outer context do
        // not apply here. The anonymous TypeToken keeps the AppInfo element type of the List.
        val value = Gson().fromJson<List<EntConfigResponse.AppInfo>>(
            valueJson,
            object : TypeToken<List<EntConfigResponse.AppInfo>>(){}.type
        )
        // A null status result fails here with a NullPointerException rather than producing a
        // response without a status.
        return EntConfigResponse(version = version, value = value, status = info!!)
    }
}
