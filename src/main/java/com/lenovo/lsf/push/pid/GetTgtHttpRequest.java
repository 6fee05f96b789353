/*
 * Obtains a ticket-granting ticket for a pid. The pid goes in the URL query, and the password and
 * device attributes go in a POST body; the imsi is added only when the device reports one. A
 * successful body is parsed into a Ticket that getTicket returns. Only a 400 answer has its error
 * body parsed and logged. Every other error status, 401 and 403 included, throws
 * RequestFailedException, which is narrower than the 4xx range the service-ticket request accepts.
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

public class GetTgtHttpRequest extends AbstractHttpRequest {
	private static final String TAG = "GetTgtHttpRequest";
	private Context context = null;
	private String pid = null;
	private String password = null;
	/**
	 * Stays null until handleSuccess has parsed a successful response.
	 */
	private com.lenovo.lsf.push.pid.Ticket ticket = null;

	public GetTgtHttpRequest(HttpClient httpClient, Context context,
			String pid, String password) {
		super(httpClient);
		this.context = context;
		this.pid = pid;
		this.password = password;
	}

	@Override
	public HttpUriRequest getRequest() {
		String deviceid = Device.getDeviceId(context);
		String userServer = PsServerInfo.queryServerUrl(context, "uss");
		String url = userServer+"authen/1.2/tgt/pid/get?pid=" + pid;

		// The password is sent as given, so a caller normally passes the value stored with the
		// pid.
		String postData = "password=" + password
				+ "&source=" + Device.getSource(context)
				+ "&deviceidtype=" + Device.getDeviceidType(context)
				+ "&deviceid=" + deviceid
				+ "&devicecategory=" + Device.getCategory(context)
				+ "&devicevendor=" + Device.getManufacture(context)
				+ "&devicefamily=" + Device.getFamily(context)
				+ "&devicemodel=" + Device.getModel(context)
				+ "&lang=" + Device.getLanguage(context) ;
		String imsi = Device.getSubscriberId(context);
		if (imsi != null) {
			postData += "&imsi="+imsi;
		}
		return generatePostRequest(url, postData);
	}

	@Override
	protected void handleSuccess(HttpResponse response)
			throws RequestFailedException {
		try {
			ticket = Ticket.parse(EntityUtils.toString(response.getEntity()));
		} catch (ParseException e) {
			throw new RequestFailedException(
					"Parsing response for request TGT failed", e);
		} catch (IOException e) {
			throw new RequestFailedException(
					"Reading response for request TGT failed", e);
		}
	}

	@Override
	protected void handleError(HttpResponse response)
			throws RequestFailedException {
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_BAD_REQUEST) {
			try {
				ErrorResult er = ErrorResult.parse(EntityUtils.toString(response
						.getEntity()));
				Log.e(TAG, er.getCode() + ":" + er.getMessage());
			} catch (ParseException e) {
				throw new RequestFailedException(
						"Parsing error result for request TGT failed", e);
			} catch (IOException e) {
				throw new RequestFailedException(
						"Reading error result for request TGT failed", e);
			}
		} else {
			throw new RequestFailedException("Unknow Exception:"
					+ response.getStatusLine().toString());
		}
	}

	public Ticket getTicket() {
		return this.ticket;
	}
}
