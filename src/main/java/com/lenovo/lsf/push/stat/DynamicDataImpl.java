/*
 * Collects a snapshot of the device's changing radio and network state: serving cell ids, network
 * mode, IP address, APN or Wi-Fi SSID, operator code and IMSI. Most readings ask the per-SIM
 * helper first and fall back to the default TelephonyManager, and in some cases to reflective
 * calls. getReadySim chooses which SIM getCellInfo and getDataAccessInfo query, and those two fill
 * the value objects and log them. The cell lookups poll with one-second sleeps, so getCellInfo can
 * block for several seconds.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.sdac.MultiSIMDeviceInfo;
import com.lenovo.lsf.sdac.ReflectUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DynamicDataImpl extends AbstractData implements IDynamicData {
	private DynamicDataImpl(Context context) {
		mContext = context;
	}

	/**
	 * Lazily creates one shared instance. The context from the first call is kept in mContext and
	 * used only for logging. Every other method works on the context passed in.
	 */
	public static IDynamicData getInstance(Context context) {
		if (instance == null)
			instance = new DynamicDataImpl(context);
		return instance;
	}

	private Context mContext = null;
	private static IDynamicData instance = null;
	/**
	 * Hold the most recent poll result and are overwritten on each iteration, so every caller of
	 * the shared instance writes to the same fields.
	 */
	CdmaCellLocation cdmaCellLocation = null;
	GsmCellLocation gsmCellLocation = null;
	int readySimId = 0;
	TelephonyManager tm = null;

	/**
	 * Tries three sources in turn and stops at the first non-null one. First the per-SIM helper
	 * for simid. Then the default TelephonyManager, but only when its SIM state is not ABSENT.
	 * Last, a reflective getCellLocationGemini(simid) call.
	 */
	private CellLocation getCellLocation(Context context, int simid) {
		CellLocation cl = MultiSIMDeviceInfo.getInstance(context)
				.getCellLocation(simid);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (cl == null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
			cl = tm.getCellLocation();
		}
		if (cl == null) {
			cl = (CellLocation) ReflectUtils.invoke(tm, "getCellLocationGemini",
					new Class[] { int.class }, simid);
		}
		return cl;
	}

	@Override
	public CdmaCellLocation getCdmaCellLocation(Context context, int readySim) {
		// Polls up to 5 times with a 1 s sleep after each rejected reading, so a call can block
		// about 5 s. If the reading still has -1 ids or Integer.MAX_VALUE coordinates, the last
		// one is returned anyway. No reading at all (null) is returned at once. Interrupts are
		// ignored.
		for (int i = 0; i < 5; i++) {
			// The cast throws ClassCastException when the reading is not a CDMA location.
			// getCellInfo catches it and returns an empty CellInfo.
			cdmaCellLocation = (CdmaCellLocation) getCellLocation(context,
					readySim);
			if (cdmaCellLocation == null || (cdmaCellLocation.getBaseStationId() != -1
					&& cdmaCellLocation.getNetworkId() != -1
					&& cdmaCellLocation.getSystemId() != -1
					&& cdmaCellLocation.getBaseStationLatitude() != Integer.MAX_VALUE
					&& cdmaCellLocation.getBaseStationLongitude() != Integer.MAX_VALUE)) {
				return cdmaCellLocation;
			}

			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
		}
		return cdmaCellLocation;
	}

	@Override
	public int getReadySim(Context context) {
		// Prefers SIM 1. SIM 2 is chosen only when SIM 1 is not READY and SIM 2 is. For example,
		// SIM 1 ABSENT with SIM 2 READY gives SIM 2, while both ABSENT still gives SIM 1.
		int res = MultiSIMDeviceInfo.getInstance(context).getSimState(GEMINI_SIM_1);
		if (res != TelephonyManager.SIM_STATE_READY
				&& MultiSIMDeviceInfo.getInstance(context).getSimState(GEMINI_SIM_2) == TelephonyManager.SIM_STATE_READY) {
			return GEMINI_SIM_2;
		}
		return GEMINI_SIM_1;
	}

	@Override
	public GsmCellLocation getGsmCellLocation(Context context, int readySim) {
		// Polls like the CDMA version: up to 5 tries with a 1 s sleep after each one. A reading is
		// accepted at once when it is null or when both cid and lac differ from -1. Otherwise the
		// last reading is returned.
		for (int i = 0; i < 5; i++) {
			gsmCellLocation = (GsmCellLocation) getCellLocation(context,
					readySim);
			if (gsmCellLocation == null || (gsmCellLocation.getCid() != -1
					&& gsmCellLocation.getLac() != -1)) {
				return gsmCellLocation;
			}
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
		}
		return gsmCellLocation;
	}

	public int getPhoneType(Context context, int simid) {
		// A helper result of PHONE_TYPE_NONE is treated as unknown and replaced by the default
		// TelephonyManager's type.
		int phoneType = MultiSIMDeviceInfo.getInstance(context).getPhoneType(simid);// 0 is none
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = tm.getPhoneType();
		}
		return phoneType;
	}

	@Override
	public DynamicData.CellInfo getCellInfo(Context context) {
		DynamicData.CellInfo cInfo = new DynamicData.CellInfo();

		int readySim = getReadySim(context);
		try {
			// The phone type picks the cell branch. Fields of the returned CellInfo stay unset
			// when the type is neither CDMA nor GSM, when no location is found, or when any
			// exception is swallowed below.
			if (getPhoneType(context, readySim) == TelephonyManager.PHONE_TYPE_CDMA) {
				CdmaCellLocation location = getCdmaCellLocation(context,
						readySim);
				if (location != null) {
					cInfo.setCellID(location.getBaseStationId() + "");
					cInfo.setLocationID(location.getNetworkId() + "");
					cInfo.setSystemID(location.getSystemId() + "");
					cInfo.setLatitude(location.getBaseStationLatitude() + "");
					cInfo.setLongitude(location.getBaseStationLongitude() + "");
				}

			} else if (getPhoneType(context, readySim) == TelephonyManager.PHONE_TYPE_GSM) {
				GsmCellLocation location = getGsmCellLocation(context, readySim);
				if (location != null) {
					cInfo.setCellID(location.getCid() + "");
					cInfo.setLocationID(location.getLac() + "");
					// GSM locations carry no system id or coordinates, so the network operator
					// code stands in for the system id. It may be null.
					cInfo.setSystemID(getNetworkOperator(context, readySim));
				}
			}
		} catch (Exception e) {
		}

		PushLog.log(
				mContext,
				PushLog.LEVEL.DEBUG,
				"DynamicDataImpl.CdmaListener.CdmaCellLocation",
				"cellID:" + cInfo.getCellID() + " locationID:"
						+ cInfo.getLocationID() + " systemID:"
						+ cInfo.getSystemID() + " latitude:"
						+ cInfo.getLatitude() + " longitude:"
						+ cInfo.getLongitude());
		return cInfo;
	}

	private String getNetworkOperator(Context context, int readySim) {
		String simOrProvider = MultiSIMDeviceInfo.getInstance(context)
				.getNetworkOperator(readySim);
		// The literal string "null" counts as empty as well. The helper's value is replaced only
		// when it has no usable text.
		if (isEmpty(simOrProvider)) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simOrProvider = telManager.getNetworkOperator();
		}
		// Normalises every empty form, including "", to null.
		if (isEmpty(simOrProvider)) {
			simOrProvider = null;
		}
		return simOrProvider;
	}

	private boolean isEmpty(String string) {
		return (null == string) || (0 == string.length())
				|| ("null".equals(string));
	}

	@Override
	public String getNetworkMode(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
		try {
			// getNetworkInfo may return null on devices without that network type. The resulting
			// NullPointerException is swallowed, and the state stays UNKNOWN.
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Exception e) {
		}
		NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
		try {
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {
		}

		String res;
		// Wi-Fi takes precedence: when both links report CONNECTED, the mode is "wifi".
		if (wifi == NetworkInfo.State.CONNECTED) {
			res = "wifi";
		} else if (mobile == NetworkInfo.State.CONNECTED) {
			res = "3g4g";
			TelephonyManager telmanager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int type = telmanager.getNetworkType();
			// Only GPRS and EDGE map to "2g". Every other type, including unknown ones, falls to
			// "3g4g".
			switch (type) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				res = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				res = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				res = "3g4g";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE://4G
				res = "3g4g";
				break;
			default:
				res = "3g4g";
				break;
			}
		} else {
			// An empty string means neither link is connected. getDataAccessInfo then takes the
			// APN path.
			res = "";
		}
		return res;
	}

	@Override
	public String getIP(Context context) {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address found, in interface order. It can be
					// an IPv6 address, and "" is returned when there is none.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	@Override
	public String getAPN(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Gives "" when there is no active network. Otherwise it is the network's extra info,
		// which getDataAccessInfo stores as the APN.
		return info != null ? info.getExtraInfo() : "";
	}

	@Override
	public String getOperatorCode(Context context, int simId) {
		String value = MultiSIMDeviceInfo.getInstance(context).getSimOperator(
				simId);
		// Falls back to the default SIM's operator only when the per-SIM value is null or empty.
		// The fallback can still be empty.
		if (value == null || value.length() == 0) {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			value = telManager.getSimOperator();
		}
		return value;
	}

	@Override
	public String getIMSI(Context context, int simId) {
		String value = MultiSIMDeviceInfo.getInstance(context)
				.getSubscriberId(simId);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Each later source is tried only while the value is still null or empty. The order is the
		// helper, reflective getSubscriberId(int), reflective getSubscriberIdGemini(int), then the
		// default getSubscriberId(). Failures are ignored.
		if (value == null || value.length() == 0) {
			try {
				value = (String) ReflectUtils.invoke(tm, "getSubscriberId",
						new Class[] { int.class }, simId);
			} catch (Exception e) {
			}
		}
		if (value == null || value.length() == 0) {
			try {
				value = (String) ReflectUtils.invoke(tm,
						"getSubscriberIdGemini", new Class[] { int.class },
						simId);
			} catch (Exception e) {
			}
		}
		if (value == null || value.length() == 0) {
			try {
				value = tm.getSubscriberId();
			} catch (Exception e) {
			}
		}
		return value;
	}

	@Override
	public String getSSID(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The SSID of the current Wi-Fi connection, used as the APN when the mode is "wifi".
		return wifiInfo.getSSID();
	}

	@Override
	public DynamicData.DataAccessInfo getDataAccessInfo(Context context) {
		DynamicData.DataAccessInfo daInfo = new DynamicData.DataAccessInfo();
		daInfo.setNetworkMode(getNetworkMode(context));
		daInfo.setIp(getIP(context));
		// getNetworkMode must run first, because its stored result decides whether this field
		// holds the Wi-Fi SSID or the mobile APN.
		String apn = "wifi".equals(daInfo.getNetworkMode()) ? getSSID(context)
				: getAPN(context);
		daInfo.setApn(apn);
		readySimId = getReadySim(context);
		daInfo.setOperatorCode(getOperatorCode(context, readySimId));
		// The IMSI ignores the ready SIM. SIM 1 is read first and SIM 2 only when SIM 1 gives null
		// or empty.
		String imsi = getIMSI(context, GEMINI_SIM_1);
		if (null == imsi || 0 == imsi.length()) {
			imsi = getIMSI(context, GEMINI_SIM_2);
		}
		daInfo.setImsi(imsi);

		PushLog.log(mContext, PushLog.LEVEL.DEBUG, "DynamicDataImpl.setDataAccessInfo",
				"DataAccessInfo is, networkMode:" + daInfo.getNetworkMode()
						+ " ip:" + daInfo.getIp() + " apn:" + daInfo.getApn()
						+ " operatorCode:" + daInfo.getOperatorCode()
						+ " imsi:" + daInfo.getImsi());
		return daInfo;
	}

	@Override
	public void setBarraryState(boolean value) {
		// Writes through the stateChange() accessor, then reads the stateChange field for the log
		// message.
		stateChange().setBatteryState(value);
		PushLog.log(mContext, PushLog.LEVEL.DEBUG, "DynamicDataImpl.setBarraryState",
				"BarraryState is :" + stateChange.getBatteryState());
	}

	@Override
	public boolean getBatteryState() {
		// Reports false while no state object exists yet.
		return stateChange != null ? stateChange.getBatteryState() : false;
	}
}
