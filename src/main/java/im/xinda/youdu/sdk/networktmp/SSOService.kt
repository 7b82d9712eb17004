package im.xinda.youdu.sdk.networktmp

import im.xinda.youdu.sdk.item.BindInfoByCodeRequest
import im.xinda.youdu.sdk.item.BindInfoByCodeResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface SSOService {

    @POST("/v4/api/jgauth/sso/code/sign")
    suspend fun bindInfoByCode(@Body body: BindInfoByCodeRequest): BindInfoByCodeResponse

    /**
     * Each call asks Retrofit for a new proxy over whatever RetrofitProvider.createRetrofit() returns
     * at that moment.
     */
    companion object SSOServiceProvider {
        fun createService(): SSOService =
            RetrofitProvider.createRetrofit().create(SSOService::class.java)
    }
}
