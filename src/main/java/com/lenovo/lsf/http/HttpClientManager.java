package com.lenovo.lsf.http;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * One Apache client a key, made on first use and dropped by shutdown. The clients go through the
 * system proxy (http.proxyHost/http.proxyPort), as the platform's client did.
 */
public class HttpClientManager {
	private static final int TIMEOUT = 30 * 1000;

	private static final Map<String, CloseableHttpClient> clients = new HashMap<String, CloseableHttpClient>();

	public static synchronized HttpClient getHttpClient(String key) {
		CloseableHttpClient client = clients.get(key);
		if (client == null) {
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).build();
			client = HttpClientBuilder.create()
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
				client.close();
			} catch (IOException e) {
			}
		}
	}
}
