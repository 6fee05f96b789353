/*
 * Fetches a service's addresses from the LDS with one GET and parses the text answer into a
 * ServerAddress whose lifetime starts at parse time. It runs through AbstractHttpRequest.execute,
 * and getServerAddress is null until an execute succeeds. Any non-200 answer throws, so execute
 * never returns false here.
 */
package com.lenovo.lsf.lds;

import android.content.Context;

import com.lenovo.lsf.common.TimeToLive;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Asks the LDS for the addresses of a service: GET &lt;lds&gt;?sid=&lt;sid&gt;. The answer is plain
 * text, a line each: "ttl=&lt;seconds&gt;" for the lifetime, every other line a base address
 * ending in "/".
 */
public class QueryAddressRequest extends AbstractHttpRequest {
    private static final String LDS_DEFAULT = "http://lds.appserver.example/";
    private static final String KEY_TTL = "ttl=";
    /**
     * A lifetime of 86,400 seconds, one day, used when no ttl line comes.
     */
    private static final int DEFAULT_TTL = 24 * 60 * 60;

    private String sid;
    private String lds = LDS_DEFAULT;
    private ServerAddress serverAddress = null;

    public QueryAddressRequest(HttpClient httpClient, Context context, String sid) {
        super(httpClient);
        this.sid = sid;
    }

    public void setLdsDefault(String lds) {
        this.lds = lds;
    }

    public ServerAddress getServerAddress() {
        return serverAddress;
    }

    @Override
    protected HttpUriRequest getRequest() {
        // The sid is appended without URL-encoding.
        return generateGetRequest(lds + "?sid=" + sid);
    }

    @Override
    protected void handleSuccess(HttpResponse response) throws RequestFailedException {
        String body;
        try {
            body = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new RequestFailedException("Reading address of " + sid + " failed", e);
        }
        List<String> addresses = new ArrayList<String>();
        int ttl = DEFAULT_TTL;
        // Example: the lines "ttl=600", "a/", "" and "b/" give addresses a/ and b/ for 600
        // seconds. An empty body gives no addresses for one day.
        for (String line : body.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith(KEY_TTL)) {
                try {
                    // A later ttl line overrides an earlier one.
                    ttl = Integer.parseInt(line.substring(KEY_TTL.length()).trim());
                } catch (NumberFormatException e) {
                    // A bad number rejects the whole answer and leaves the previous result in
                    // place.
                    throw new RequestFailedException("Bad ttl of " + sid + ": " + line, e);
                }
            } else if (line.length() > 0) {
                addresses.add(line);
            }
        }
        // Addresses keep the order the server gave them.
        serverAddress = new ServerAddress(addresses, new TimeToLive(ttl));
    }

    @Override
    protected void handleError(HttpResponse response) throws RequestFailedException {
        throw new RequestFailedException("Query address of " + sid + " from " + lds + " failed: "
                + response.getStatusLine());
    }
}
