/*
 * Stamps every request with fixed client headers: platform, a random request ID, a timestamp,
 * client version, device ID and the SDK's HTTP token. For requests already marked as JSON it also
 * copies that token into a "header" object inside the body. The new body replaces the old one
 * while the HTTP method is kept.
 */
package app.auth

import android.content.Context
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.model.ApiWrapper
import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

class CommonHeadersInterceptor : Interceptor {
    private val context: Context = YDApiClient.getContext()

    /**
     * The body is always decoded as UTF-8, whatever charset it declares.
     */
    private fun readBody(body: RequestBody): String {
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readUtf8()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // header() replaces any value of the same name already on the request rather than adding a
        // second one.
        requestBuilder.header("Content-Type", "application/json")
            .header("platform", "android")
            .header("requestId", UUID.randomUUID().toString())
            .header("timestamp", System.currentTimeMillis().div(1000).toString())
            .header("clientVersion", DeviceUtils.getReleaseVersion())
            .header("deviceId", DeviceUtils.getDeviceId(context))
            .header("token", ApiWrapper.getInstance().getHttpToken())

        // Add the token to the "header" object of JSON request bodies
        if (originalRequest.body != null && originalRequest.header("Content-Type")?.contains("application/json") == true) {
            val originalRequestBody = originalRequest.body
            val requestString = readBody(originalRequestBody!!)
            // A body that is not a JSON object makes JSONObject throw, and that exception leaves
            // intercept.
            val jsonObject = JSONObject(requestString)

            // Check if the header object exists, if not, create a new header object
            if (!jsonObject.has("header")) {
                // When "header" exists but is not an object, getJSONObject below throws.
                jsonObject.put("header", JSONObject())
            }

            jsonObject.getJSONObject("header").put("token", ApiWrapper.getInstance().getHttpToken())
            // The rewritten body always has the media type "application/json; charset=utf-8",
            // whatever type the original body carried.
            val modifiedRequestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            requestBuilder.method(originalRequest.method, modifiedRequestBody)
        }

        // Continue the chain
        return chain.proceed(requestBuilder.build())
    }
}
