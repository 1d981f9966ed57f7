/*
 * Wraps the socket factory of a TLSv1.2 SSLContext and passes each socket it creates through
 * patch, which turns on TLSv1.2 and every supported cipher suite for SSL sockets. The static apply
 * method installs this factory on an OkHttp builder and also limits the builder's connection specs
 * to a TLS 1.2 variant of MODERN_TLS. With both settings in place, OkHttp's own negotiation agrees
 * with the protocol each socket offers.
 */
package org.caltetor.app.web;

import com.zenrirex.util.ErrorLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

class LollipopSSLSocketFactory extends SSLSocketFactory {


  /**
   * Restricts the client to TLS 1.2.
   */
  public static void apply(OkHttpClient.Builder client) {
    try {
      SSLContext sc = SSLContext.getInstance("TLSv1.2");
      // Passing null key managers, trust managers and random source makes the context use the
      // platform defaults for each.
      sc.init(null, null, null);
      client.sslSocketFactory(new LollipopSSLSocketFactory(sc.getSocketFactory()));

      // Starting from MODERN_TLS keeps its cipher list, and tlsVersions narrows the spec to TLS
      // 1.2 only.
      ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
          .tlsVersions(TlsVersion.TLS_1_2)
          .build();

      client.connectionSpecs(Collections.singletonList(cs));
    } catch (Exception exc) {
      ErrorLogger.i(exc);
    }
  }

  private final SSLSocketFactory delegate;

  private LollipopSSLSocketFactory(SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    return patch(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return patch(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return patch(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return patch(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return patch(delegate.createSocket(address, port, localAddress, localPort));
  }

  private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

  /**
   * A socket that is not an SSLSocket is returned unchanged. An SSL socket has its enabled
   * protocols narrowed to TLSv1.2, and every cipher suite the delegate supports is enabled, not
   * just its defaults.
   */
  private Socket patch(Socket s) {
    if (s instanceof SSLSocket) {
      SSLSocket ssl = (SSLSocket) s;
      ssl.setEnabledProtocols(TLS_V12_ONLY);
      ssl.setEnabledCipherSuites(getSupportedCipherSuites());
    }
    return s;
  }
}
