/*
 * Builds OkHttp clients and Retrofit instances that share one Gson, a trust manager loaded from
 * the SDK context, 10-second timeouts and BASIC logging. Every client property calls createClient
 * on each read, so each read returns a new OkHttpClient. Each Retrofit property wraps a newly
 * built client.
 */
package app.network

import android.content.Context
import app.auth.ApiHostInterceptor
import app.auth.AuthHeaderInterceptor
import app.auth.CommonHeadersInterceptor
import app.auth.ErrorReportingCallAdapterFactory
import app.auth.TokenAuthenticator
import app.auth.createSocketFactory
import app.auth.loadTrustManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import im.xinda.youdu.sdk.entity.ConfigResponse
import im.xinda.youdu.sdk.entity.ConfigResponseDeserializer
import im.xinda.youdu.sdk.entity.EntConfigResponse
import im.xinda.youdu.sdk.impl.YDApiClient
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClients {
  /**
   * ConfigResponse and EntConfigResponse are both decoded by ConfigResponseDeserializer, and
   * getGson returns this one instance.
   */
  private val gson = GsonBuilder()
    .registerTypeAdapter(ConfigResponse::class.java, ConfigResponseDeserializer())
    .registerTypeAdapter(EntConfigResponse::class.java, ConfigResponseDeserializer())
    .create()

  private fun createClient(
    context: Context,
    configure: (OkHttpClient.Builder.() -> Unit)? = null,
  ): OkHttpClient {
    // The trust manager is loaded again on each call and is passed together with the socket
    // factory built from it.
    val trustManager = loadTrustManager(context)
    val sslSocketFactory = createSocketFactory(trustManager)
    return OkHttpClient.Builder().apply {
      sslSocketFactory(sslSocketFactory, trustManager)
      // Hostname checks go to the platform's default verifier, which is looked up again at each
      // verification.
      hostnameVerifier(HostnameVerifier { host, session ->
        HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
      })

      // Configurer interceptors are added before the logging interceptor, so logging sees each
      // request after they have changed it.
      configure?.invoke(this)

      val logging = HttpLoggingInterceptor()
      logging.level = HttpLoggingInterceptor.Level.BASIC
      addInterceptor(logging)
      readTimeout(10, TimeUnit.SECONDS)
      connectTimeout(10, TimeUnit.SECONDS)
    }.build()
  }

  private fun createRetrofit(
    client: OkHttpClient,
    gson: Gson
  ): Retrofit = Retrofit.Builder()
    .baseUrl("https://www.google.com/")
    .client(client)
    .addConverterFactory(GsonConverterFactory.create(gson))
    .addCallAdapterFactory(ErrorReportingCallAdapterFactory())
    .build()

  /**
   * Uses interceptorClient, so these calls get CommonHeadersInterceptor and ApiHostInterceptor but
   * not AuthHeaderInterceptor or TokenAuthenticator.
   */
  val googleApiRetrofit: Retrofit get() = createRetrofit(interceptorClient, getGson())

  fun getGson(): Gson = gson

  /**
   * This is a getter, not a cached value, so each access builds a new client with its own
   * connection pool.
   */
  val loggingClient: OkHttpClient
    get() = createClient(YDApiClient.context, LoggingConfigurer)

  val loggingRetrofit: Retrofit get() = createRetrofit(loggingClient, getGson())

  val authClient: OkHttpClient
    get() = createClient(YDApiClient.context, AuthConfigurer)

  val authRetrofit: Retrofit get() = createRetrofit(authClient, getGson())

  val defaultClient: OkHttpClient
    get() = createClient(YDApiClient.context)

  val defaultRetrofit: Retrofit get() = createRetrofit(defaultClient, getGson())

  val interceptorClient: OkHttpClient
    get() = createClient(YDApiClient.context, InterceptorConfigurer)

  private object LoggingConfigurer : (OkHttpClient.Builder) -> Unit {
    fun OkHttpClient.Builder.configure() {
      addInterceptor(ApiHostInterceptor())
    }

    override fun invoke(builder: OkHttpClient.Builder) {
      builder.configure()
    }
  }

  /**
   * Runs ApiHostInterceptor, then AuthHeaderInterceptor, then CommonHeadersInterceptor. OkHttp
   * calls TokenAuthenticator when a response is a 401 challenge.
   */
  private object AuthConfigurer : (OkHttpClient.Builder) -> Unit {
    fun OkHttpClient.Builder.configure() {
      addInterceptor(ApiHostInterceptor())
      addInterceptor(AuthHeaderInterceptor())
      authenticator(TokenAuthenticator())
      addInterceptor(CommonHeadersInterceptor())
    }

    override fun invoke(builder: OkHttpClient.Builder) {
      builder.configure()
    }
  }

  /**
   * Adds the same ApiHostInterceptor as LoggingConfigurer, plus CommonHeadersInterceptor placed
   * before it, which is the reverse of their order in AuthConfigurer.
   */
  private object InterceptorConfigurer : (OkHttpClient.Builder) -> Unit {
    private fun OkHttpClient.Builder.configure() {
      addInterceptor(CommonHeadersInterceptor())
      addInterceptor(ApiHostInterceptor())
    }

    override fun invoke(builder: OkHttpClient.Builder) {
      builder.configure()
    }

  }
}
