/*
 * Requests a service ticket with a GET whose query holds the given tgt and realm and the device
 * source, sent to the "uss" server. A successful body is parsed into a Ticket that getTicket
 * returns. An error body is handled according to the status range described inside handleError.
 * The ticket stays at its last value (null at first, or whatever setTicket stored) until a later
 * success replaces it.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;
import com.lenovo.lsf.lds.PsServerInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class GetSTHttpRequest extends AbstractHttpRequest {
    private static final String TAG = "GetSTHttpRequest";
    private String tgt = null;
    private String realm = null;
    private Ticket ticket = null;
    private Context context = null;

    public GetSTHttpRequest(HttpClient httpClient, String tgt, String realm,Context context) {
        super(httpClient);
        this.tgt = tgt;
        this.realm = realm;
        this.context = context;
    }

    public Ticket getTicket() {
        return ticket;
    }

    /**
     * Lets a caller preset or clear the ticket. A later successful response overwrites it.
     */
    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    protected HttpUriRequest getRequest() {
    	String userServer = PsServerInfo.queryServerUrl(context, "uss");
        // The tgt and realm strings are placed into the query exactly as passed to the
        // constructor.
        String url = userServer + "authen/1.2/st/get?"
                + "lpstgt=" + tgt
                + "&realm=" + realm
                + "&source=" + Device.getSource(context);

        return generateGetRequest(url);
    }

    @Override
    protected void handleSuccess(HttpResponse response) throws RequestFailedException {
        try {
            // Each successful response replaces the ticket with whatever Ticket.parse returns for
            // the body.
            ticket = Ticket.parse(EntityUtils.toString(response.getEntity()));
        } catch (ParseException e) {
            throw new RequestFailedException("Parsing response for request ST failed", e);
        } catch (IOException e) {
            throw new RequestFailedException("Reading response for request ST failed", e);
        }
    }

    @Override
    protected void handleError(HttpResponse response) throws RequestFailedException {
        int statusCode=response.getStatusLine().getStatusCode();
        // A 4xx answer's body is parsed and logged with no exception. Any other status, a server
        // error among them, throws.
        if (statusCode >= HttpStatus.SC_BAD_REQUEST && statusCode < HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            try {
                ErrorResult er = ErrorResult.parse(EntityUtils.toString(response.getEntity()));
                Log.e(TAG, er.getCode() + ":" + er.getMessage());
            } catch (ParseException e) {
                throw new RequestFailedException("Parsing error result for request ST failed", e);
            } catch (IOException e) {
                throw new RequestFailedException("Reading error result for request ST failed", e);
            }
        } else {
            // The message includes the full status line, so a 500 or 302 answer keeps its code and
            // reason text.
            throw new RequestFailedException("Unknow Exception:"+response.getStatusLine().toString());
        }
    }

}
