/*
 * Builds the OkHttp clients and Retrofit instances for these services and refreshes the
 * server-list cache. createOkHttpClient trusts only the certificates bundled in the ca-bundle.crt
 * asset and checks hostnames with the platform default verifier. It then chains the
 * common-headers, optional host-routing and logging interceptors in that order. createRetrofit
 * wraps such a client with Gson conversion and the error-reporting call adapter. fetchServerList
 * blocks while DNSService queries the list and stores a successful body in ServerListCache, which
 * HostRoutingInterceptor reads.
 */
package im.xinda.youdu.sdk.networktmp

import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.gson.GsonBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.runBlocking
import app.auth.ErrorReportingCallAdapterFactory as CustomCallAdapterFactory
import app.auth.CommonHeadersInterceptor as GlobalInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    private fun verifyHostname(hostname: String?, session: SSLSession?): Boolean {
        // A null hostname or session rejects the connection; otherwise the default verifier
        // decides.
        if (hostname == null || session == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    private fun loadTrustManager(context: Context): X509TrustManager {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // The use call below closes this stream once the whole file has been read.
        val ins = context.assets.open("ca-bundle.crt")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
        }
        // 读取 PEM 内容并拆分证书块
        val pemContent = ins.bufferedReader().use { it.readText() }
        // (?s) lets the dot match newlines, and the lazy .+? stops at the first END marker, so
        // each match is exactly one PEM block.
        val regex = "(?s)-----BEGIN CERTIFICATE-----.+?-----END CERTIFICATE-----".toRegex()
        regex.findAll(pemContent).forEach { certMatch ->
            val certBytes = certMatch.value.toByteArray()
            val certificate = certificateFactory.generateCertificate(certBytes.inputStream())
            // Aliases are numbered from the current store size, so certificates become ca1, ca2
            // and so on in file order.
            keyStore.setCertificateEntry("ca${keyStore.size() + 1}", certificate)
        }
        return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .run {
                init(keyStore)
                trustManagers.run {
                    // Only a single X509 manager is accepted; any other result throws rather than
                    // picking one.
                    if (size == 1 && this[0] is X509TrustManager) {
                        this[0] as X509TrustManager
                    } else {
                        throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(this))
                    }
                }
            }
    }

    fun createOkHttpClient(useHostRoutingInterceptor: Boolean = true): OkHttpClient {
        // The trust store is read from this context's assets, so the context must already be set.
        val context = YDApiClient.context
        // 加载信任证书
        val x509TrustManager = loadTrustManager(context)
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(x509TrustManager), null)
        }
        val sslSocketFactory = sslContext.socketFactory
        return OkHttpClient.Builder().apply {
            // 设置信任证书SSL
            sslSocketFactory(sslSocketFactory, x509TrustManager)
            // 设置主机名校验
            hostnameVerifier { hostname, session -> verifyHostname(hostname, session) }
            // 设置全局拦截器
            addInterceptor(GlobalInterceptor())
            if (useHostRoutingInterceptor) {
                // Interceptors run in the order they are added, so the logging interceptor below
                // sees the URL after routing has rewritten it.
                addInterceptor(HostRoutingInterceptor())
            }
            // 添加Http日志拦截器用于调试
            addInterceptor(HttpLoggingInterceptor().apply {
                // Debuggable builds log full request and response bodies; other builds log nothing.
                level = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    HttpLoggingInterceptor.Level.BODY
                } else {
                    HttpLoggingInterceptor.Level.NONE
                }
            })
            // 设置超时时间
            readTimeout(30L, TimeUnit.SECONDS)
            connectTimeout(30L, TimeUnit.SECONDS)
        }.build()
    }

    /**
     * With default arguments this builds a new client with host routing. The fixed base URL then
     * only supplies a valid root, whose scheme, host and port routing replaces when a service name
     * resolves.
     */
    fun createRetrofit(
        okHttpClient: OkHttpClient = createOkHttpClient(),
        baseUrl: String? = null
    ): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl ?: "https://www.google.com/")
        .client(okHttpClient)
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder()
                    .create()
            )
        )
        .addCallAdapterFactory(CustomCallAdapterFactory())
        .build()

    fun fetchServerList(buin: String) {
        // The calling thread waits until the query finishes.
        runBlocking {
            val response = DNSService.getService().queryServerList(buin)
            if (response.isSuccessful) {
                // A failed status or a null body leaves the existing cache as it is.
                response.body()?.let {
                    ServerListCache.getInstance().updateServerList(it)
                }
            }
        }
    }
}
