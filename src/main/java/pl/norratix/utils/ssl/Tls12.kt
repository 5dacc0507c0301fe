/*
 * Makes OkHttp clients on old Android versions use TLS 1.2. Below API 22 the builder gets a
 * factory from a TLSv1.2 SSLContext that trusts the platform's default certificates. Every socket
 * that factory creates is limited to the TLSv1.2 protocol. On newer versions the builder comes
 * back unchanged. Tls12SocketFactory passes each call to the wrapped factory and only adjusts the
 * socket it returns; sockets that are not SSLSockets pass through untouched.
 */
package pl.norratix.utils.ssl

import android.os.Build
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * Android 5.0 can speak TLS 1.2 but does not always turn it on; there every socket the client opens
 * gets TLS 1.2 enabled. Later versions enable it themselves and keep the default factory.
 */
fun OkHttpClient.Builder.enableTls12OnPreLollipop(): OkHttpClient.Builder {
    // LOLLIPOP_MR1 is API 22, so this branch runs on API 21 and on every lower level.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        // first throws NoSuchElementException if no X509TrustManager is offered; OkHttp's overload
        // needs this manager passed along with the factory.
        val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext = SSLContext.getInstance("TLSv1.2")
        // Null key managers means no client certificate is sent, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, arrayOf(trustManager), null)
        sslSocketFactory(Tls12SocketFactory(sslContext.socketFactory), trustManager)
    }
    return this
}

private class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * This overload layers TLS over an already open socket; it gets the same protocol limit as the
     * others.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            delegate.createSocket(s, host, port, autoClose).withTls12()

    override fun createSocket(host: String, port: Int): Socket =
            delegate.createSocket(host, port).withTls12()

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            delegate.createSocket(host, port, localHost, localPort).withTls12()

    override fun createSocket(host: InetAddress, port: Int): Socket =
            delegate.createSocket(host, port).withTls12()

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            delegate.createSocket(address, port, localAddress, localPort).withTls12()

    private fun Socket.withTls12(): Socket = apply {
        (this as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2")
    }
}
