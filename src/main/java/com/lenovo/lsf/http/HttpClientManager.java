/*
 * Hands out one pooled Apache HttpClient per caller key, built on first request and closed by
 * shutdown. A later request for the same key after shutdown builds a fresh client. Both methods
 * lock the class, so concurrent callers share one client per key. Each client has 30-second
 * connect and socket timeouts, routes through the default ProxySelector and makes https
 * connections with TlsSocketFactory.
 */
package com.lenovo.lsf.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.protocol.HttpContext;

/**
 * One Apache client a key, made on first use and dropped by shutdown. The clients go through the
 * system proxy (http.proxyHost/http.proxyPort), as the platform's client did.
 */
public class HttpClientManager {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Guarded by the class lock of the two synchronized methods.
	 */
	private static final Map<String, CloseableHttpClient> clients = new HashMap<String, CloseableHttpClient>();

	public static synchronized HttpClient getHttpClient(String key) {
		CloseableHttpClient client = clients.get(key);
		if (client == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			// The pool keeps httpclient's defaults of 2 connections per route and 20 in all.
			PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new TlsSocketFactory()).build());
			client = HttpClientBuilder.create().setConnectionManager(connectionManager)
					.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
					.setDefaultRequestConfig(config).build();
			clients.put(key, client);
		}
		return client;
	}

	public static synchronized void shutdown(String key) {
		CloseableHttpClient client = clients.remove(key);
		if (client != null) {
			try {
				// Closing also shuts down the client's pool. A close failure is ignored because
				// the client has already been removed.
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * TLS over the platform's socket factory and host name check. (The platform's own
	 * org.apache.http.conn.ssl classes stand in the way of httpclient's SSLConnectionSocketFactory.)
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		/**
		 * Hands httpclient an unconnected plain socket; connectSocket then connects it and adds
		 * TLS.
		 */
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// Layers TLS using the host name rather than the resolved address, so the name check
			// below compares against the name that was asked for.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(
					socket, target, port, true);
			// Handshaking here makes a failed handshake throw, and gives the session its peer
			// certificates for the check.
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				// SSLPeerUnverifiedException is an IOException, so execute reports it as
				// RequestFailedException.
				throw new SSLPeerUnverifiedException("Host name " + target + " does not match");
			}
			return ssl;
		}
	}
}
