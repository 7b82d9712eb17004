/*
 * Builds TLS trust from a bundled PEM asset. loadTrustManager parses every certificate block into
 * an empty in-memory key store and returns the single X509 trust manager made over it with the
 * platform's default algorithm. createSocketFactory turns a trust manager, such as that one, into
 * an SSLSocketFactory.
 */
package app.auth

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

fun createSocketFactory(trustManager: X509TrustManager): SSLSocketFactory {
    val sslContext = SSLContext.getInstance("TLS")
    // Null key managers mean no client certificate is offered, and a null SecureRandom selects the
    // default source.
    sslContext.init(null, arrayOf(trustManager), null)
    return sslContext.socketFactory
}

/**
 * Builds a trust manager from the certificates in the bundled ca-bundle.crt asset.
 */
fun loadTrustManager(context: Context): X509TrustManager {
    val certificateFactory = CertificateFactory.getInstance("X.509")
    val caInput: InputStream = context.assets.open("ca-bundle.crt")
    val keyStoreType = KeyStore.getDefaultType()
    // load(null, null) creates an empty store, which must happen before entries can be set.
    val trustStore = KeyStore.getInstance(keyStoreType).apply { load(null, null) }
    // use closes the asset stream after reading.
    val certText = caInput.bufferedReader().use { it.readText() }
    // (?s) lets "." match line breaks, and the lazy ".+?" stops at the first END marker, so each
    // block is one match and any text between blocks is ignored.
    val pemRegex = Regex("(?s)-----BEGIN CERTIFICATE-----.+?-----END CERTIFICATE-----")
    for (match in pemRegex.findAll(certText)) {
        val bytes = match.value.toByteArray(Charsets.UTF_8)
        val certificate = certificateFactory.generateCertificate(ByteArrayInputStream(bytes))
        // Aliases follow the count so far, so the third certificate is stored as "ca3".
        trustStore.setCertificateEntry("ca" + (trustStore.size() + 1), certificate)
    }

    val trustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    trustManagerFactory.init(trustStore)
    val trustManagers = trustManagerFactory.trustManagers
    // Throws IllegalStateException naming the managers unless there is exactly one and it is an
    // X509TrustManager.
    check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) {
        "Unexpected default trust managers:" + Arrays.toString(
            trustManagers
        )
    }

    return trustManagers[0] as X509TrustManager
}
