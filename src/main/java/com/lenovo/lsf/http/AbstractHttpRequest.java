/*
 * Base for a request sent once through a shared HttpClient. A subclass builds the request with
 * getRequest and the helper builders, and reads the answer in its handlers, using parseParams for
 * form-style text. execute sets the Connection header, sends the request and routes by status. It
 * also wraps transport errors and always consumes the response entity so the connection can be
 * reused.
 */
package com.lenovo.lsf.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * A request sent once by execute: a 200 answer goes to handleSuccess, any other to handleError.
 */
public abstract class AbstractHttpRequest {
	private HttpClient httpClient;

	public AbstractHttpRequest(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	protected abstract HttpUriRequest getRequest();

	protected abstract void handleSuccess(HttpResponse response) throws RequestFailedException;

	protected abstract void handleError(HttpResponse response) throws RequestFailedException;

	/**
	 * @return true when the server answered 200, false when handleError took another answer
	 */
	public boolean execute(boolean keepAlive) throws RequestFailedException {
		HttpUriRequest request = getRequest();
		// With keepAlive false, the server is asked to close the connection after this answer.
		request.setHeader("Connection", keepAlive ? "Keep-Alive" : "close");
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				handleSuccess(response);
				return true;
			}
			handleError(response);
			return false;
		} catch (IOException e) {
			// I/O failures become RequestFailedException, while exceptions from the handlers pass
			// through unwrapped.
			throw new RequestFailedException("Request " + request.getURI() + " failed", e);
		} finally {
			if (response != null) {
				// Runs after the handlers have read the body; consuming whatever is left frees the
				// pooled connection.
				EntityUtils.consumeQuietly(response.getEntity());
			}
		}
	}

	/**
	 * @param body form text as the callers write it, a=b&c=d
	 */
	protected HttpUriRequest generatePostRequest(String url, String body) {
		HttpPost post = new HttpPost(url);
		// The body is sent exactly as given, so callers must already have encoded the values.
		post.setEntity(new StringEntity(body,
				ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
		return post;
	}

	protected HttpUriRequest generateGetRequest(String url) {
		return new HttpGet(url);
	}

	/**
	 * Reads key=value pairs parted by '&' or line ends.
	 */
	protected Map<String, String> parseParams(String body) {
		Map<String, String> params = new HashMap<String, String>();
		if (body == null) {
			return params;
		}
		for (String pair : body.split("[&\r\n]")) {
			int i = pair.indexOf('=');
			// Splits at the first '=', skips pieces with no '=' or with an empty key, and trims
			// both sides without URL-decoding. A later duplicate key wins. Example: "a=1&b=
			// 2\r\nc" gives a=1 and b=2.
			if (i > 0) {
				params.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
		return params;
	}
}
