/*
 * Extends the registry DAO with the state the push jobs read before they contact the server. The
 * switch is an int stored under PUSH_SWITCH_KEY in a private SharedPreferences file of the same
 * name. The network checks go to ConnectivityManager and DynamicDataImpl. getSt asks TicketManager
 * for the ticket of the push realm and uses the shared needToUpdateST flag to force a refresh.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lsf.lds.ServerAddressManager;
import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.pid.TicketManager;
import com.lenovo.lsf.push.stat.DynamicDataImpl;

/**
 * The registry DAO plus what the push jobs need around it: the push switch, the network state,
 * the server address and the service ticket (ST) for the push server.
 */
public class PushDAONetAware extends PushDAOImpl {

	// realm of the push server's service ticket
	public static final String PUSH_REALM = "rpsb001";

	// set when the server refused the ST; the next getSt() fetches a new one
	public static volatile boolean needToUpdateST = false;

	public PushDAONetAware(Context context) {
		super(context);
	}

	/**
	 * With nothing stored yet the switch counts as on, because the default is PUSH_SWITCH_ON.
	 */
	public boolean isSwitchOn() {
		SharedPreferences sp = context.getSharedPreferences(
				PushMessagePollImpl.PUSH_SWITCH_KEY, Context.MODE_PRIVATE);
		return sp.getInt(PushMessagePollImpl.PUSH_SWITCH_KEY,
				PushMessagePollImpl.PUSH_SWITCH_ON) == PushMessagePollImpl.PUSH_SWITCH_ON;
	}

	/**
	 * commit writes synchronously before returning, unlike apply.
	 */
	public void setSwitch(Context context, boolean on) {
		SharedPreferences sp = context.getSharedPreferences(
				PushMessagePollImpl.PUSH_SWITCH_KEY, Context.MODE_PRIVATE);
		sp.edit().putInt(PushMessagePollImpl.PUSH_SWITCH_KEY,
				on ? PushMessagePollImpl.PUSH_SWITCH_ON : PushMessagePollImpl.PUSH_SWITCH_OFF).commit();
	}

	public boolean isNetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, both count as unavailable.
		return info != null && info.isConnected();
	}

	public String getNetType() {
		return DynamicDataImpl.getInstance(context).getNetworkMode(context);
	}

	public String getIpAddress() {
		return DynamicDataImpl.getInstance(context).getIP(context);
	}

	public String getServerAddr(String serviceId) {
		return ServerAddressManager.getServerAddress(context, serviceId);
	}

	/**
	 * The flag is read once and cleared only after a forced fetch returned a ticket; when that
	 * fetch returns null the flag stays set, and the next call forces again.
	 */
	public String getSt() {
		boolean force = needToUpdateST;
		String st = new TicketManager(context, PUSH_REALM).getSt(force);
		if (force && st != null) {
			needToUpdateST = false;
		}
		return st;
	}
}
