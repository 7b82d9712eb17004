/*
 * Declares a generic Retrofit interface whose methods take the full target address at call time
 * through @Url, so one proxy can reach any endpoint. A relative address is resolved against the
 * base URL of whichever Retrofit instance creates the proxy. Every method returns the raw okhttp3
 * ResponseBody, so parsing and closing it are left to the caller.
 */
package im.xinda.youdu.sdk.network.apiservice

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

// Generic API Service
interface ApiService {
    
    /**
     * Each map entry becomes one query parameter. An empty map adds none, so get(url, emptyMap())
     * requests the address exactly as given.
     */
    @GET
    suspend fun get(
        @Url url: String,
        @QueryMap params: Map<String, String>,
    ): okhttp3.ResponseBody?

    @POST
    suspend fun post(
        @Url url: String,
        @Body body: okhttp3.RequestBody,
    ): okhttp3.ResponseBody?

    @PUT
    suspend fun put(
        @Url url: String,
        @Body body: okhttp3.RequestBody,
    ): okhttp3.ResponseBody?

    @DELETE
    suspend fun delete(
        @Url url: String,
        @QueryMap params: Map<String, String>,
    ): okhttp3.ResponseBody?

    @POST
    suspend fun postWithHeaders(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: okhttp3.RequestBody,
    ): okhttp3.ResponseBody?

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): okhttp3.ResponseBody?

    @Multipart
    @POST
    suspend fun uploadFile(
        @Url url: String,
        @Part file: okhttp3.MultipartBody.Part,
    ): okhttp3.ResponseBody?
}
