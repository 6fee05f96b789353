/*
 * Collects device and app identity data for statistics and assembles it into a Device in
 * getDevice: model, OS and custom build versions, Wi-Fi MAC, serial number, per-SIM IMEI and phone
 * type, and package versions. The telephony getters try a multi-SIM helper first, then reflective
 * per-slot methods, then standard TelephonyManager calls. Most getters turn null into an empty
 * string, so callers get empty text instead of null. Access goes through the lazily created
 * instance returned by getInstance.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.push.stat.vo.AppInfo;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DeviceID;
import com.lenovo.lsf.sdac.MultiSIMDeviceInfo;
import com.lenovo.lsf.sdac.ReflectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceDataImpl extends AbstractData implements IDeviceData {
	
	/**
	 * Created on the first getInstance call; the private constructor leaves that as the only way
	 * to obtain an instance.
	 */
	private static IDeviceData instance = null;
	
	private DeviceDataImpl() {}
	
	public static IDeviceData getInstance() {
		if(instance == null)
			instance = new DeviceDataImpl();
		return instance;
	}

	@Override
	public String getDeviceModel(Context context) {
		// Spaces become underscores, so a model named "Foo Bar 1" is reported as "Foo_Bar_1".
		String model = android.os.Build.MODEL;
		if (model != null) {
			model = model.replaceAll(" ", "_");
		}
		return getNotNullString(model);
	}
	
	@Override
	public String getCustomVersion() {
		String softwareVersion = getVersion("build_number");
		if("".equals(softwareVersion)) {
			softwareVersion = getVersion("buildnumber");
		}
		if("".equals(softwareVersion)) {
			softwareVersion = Build.DISPLAY;
			if (softwareVersion != null) {
				softwareVersion = softwareVersion.replaceAll(" ", "_");
			}
		}
		return getNotNullString(softwareVersion);
	}
	
	/**
	 * Returns the text after the first comma of the first line that contains searchKey, so the
	 * line "build_number,ABC" gives "ABC". A line with no comma gives the whole line, because
	 * indexOf returns -1 and begin becomes 0. Returns empty when the file is missing, no line
	 * matches or reading fails.
	 */
	private String getVersion(String searchKey) {
        boolean fileExist = new File("/etc/version.conf").exists();
        try {
            if (fileExist) {
                BufferedReader reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
                try {
                    String line = null;
                    while((line = reader.readLine()) != null) {
                        if(line.indexOf(searchKey) != -1) {
                            int begin = line.indexOf(',') + 1;
                            int end = line.length();
                            return line.substring(begin,end);
                        }
                    }
                }
                finally {
                    // Runs even when the loop returns early, so the reader is closed on every
                    // path.
                    reader.close();
                }
            }
        } catch(IOException e) {
            Log.e("SDAC", "IO Exception when getting kernel version for Device Info screen", e);
        }
        return "";
    }
	
	@Override
	public String getOSVersion() {
		return getNotNullString(android.os.Build.VERSION.RELEASE);
	}
	
	/**
	 * Moves to the next source only while the result is null or empty. Exceptions from the
	 * reflective calls are swallowed, so a missing vendor method simply leads to the next
	 * fallback.
	 */
	public String getIMSI(Context context, int simid) { 
		String imsi = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(simid);
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (imsi == null || imsi.length() == 0) {
			//fall back to the per-slot getSubscriberId(int) via reflection
	        try {
				imsi = (String) ReflectUtils.invoke(telMgr, "getSubscriberId", new Class[]{int.class}, simid);
	        } catch (Exception e) {
	        }
		}
        if (imsi == null || imsi.length() == 0) {
            //fall back to the Gemini variant via reflection
            try {
                imsi  = (String)ReflectUtils.invoke(telMgr, "getSubscriberIdGemini",new Class[] {int.class},simid);
            } catch(Exception e) {
            	
            }
        }
        if (imsi == null || imsi.length() == 0) {
            // This last fallback ignores simid, so both slots can report the same default
            // subscriber ID.
            try {
                imsi  = telMgr.getSubscriberId();
            } catch(Exception e) {
            	
            }
        } 
		return getNotNullString(imsi);
	}
	
	@Override
	public String getIMEI(Context context, int simid) { 
		String imei = MultiSIMDeviceInfo.getInstance(context).getDeviceId(simid);
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (imei == null || imei.length() == 0) {
        	//fall back to the Gemini variant via reflection
        	try {
        		imei = (String) ReflectUtils.invoke(telMgr, "getDeviceIdGemini", new Class[] {int.class}, simid);
        	} catch(Exception e) {
        		
        	}
        }
        if (imei == null || imei.length() == 0) {
        	// Ignores simid, so both slots may receive the same value; getDevice filters out that
        	// duplicate.
        	imei = telMgr.getDeviceId();
        }
		return getNotNullString(imei);
	}
	
	@Override
	public String getMAC(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// A null MAC address is reported as an empty string.
		return getNotNullString(wifiInf.getMacAddress());
	}
	
	@Override
	public Device getDevice(Context context) {
		// appInfo carries the fixed SDK package and version constants from the getters at the end,
		// while channelInfo carries the host app's own package and version from PackageManager.
		Device device = new Device();
		device.deviceModel = getDeviceModel(context);
		device.setDeviceOSVer(getOSVersion());
		device.setDeviceCustVer(getCustomVersion());
		device.mac = getMAC(context);
		
		AppInfo appInfo = new AppInfo();
		appInfo.setPkgName(getAppPackageName(context));
		appInfo.setVerCode(getAppVerCode(context));
		appInfo.setVerName(getAppVerName(context));
		device.setAppInfo(appInfo);
		
		AppInfo channelInfo = new AppInfo();
		channelInfo.setPkgName(getPackageName(context));
		channelInfo.setVerCode(getVerCode(context));
		channelInfo.setVerName(getVerName(context));
		device.setChannelInfo(channelInfo);
		
		// A slot is added only when its IMEI is non-empty; getIMEI never returns null, so imei_0
		// is at worst empty here.
		String imei_0 = getIMEI(context, GEMINI_SIM_1);
		if(imei_0 != null && imei_0.length() != 0) {
			DeviceID deviceID = new DeviceID();
			deviceID.setSim(GEMINI_SIM_1);
			deviceID.devStand = getPhoneType(context, GEMINI_SIM_1);
			deviceID.imei = imei_0;
			device.deviceIDs.add(deviceID);
		}
		
		String imei_1 = getIMEI(context, GEMINI_SIM_2);
		if(imei_1 != null && imei_1.length() != 0) {
			// The second slot is skipped when it repeats the first slot's IMEI. On a phone where
			// both calls fall back to getDeviceId(), both values are equal and only one DeviceID
			// is added.
			if(!imei_0.equals(imei_1)) {
				DeviceID deviceID = new DeviceID();
				deviceID.setSim(GEMINI_SIM_2);
				deviceID.devStand = getPhoneType(context, GEMINI_SIM_2);
				deviceID.imei = imei_1;
				device.deviceIDs.add(deviceID);
			}
		}
		device.sn = getSN();
		return device;
	}
	
	@Override
	public String getPhoneType(Context context, int simid) {
		//phone type values: 0 none, 1 GSM, 2 CDMA
		String type = "NONE";
		// A PHONE_TYPE_NONE result from the helper triggers a retry with the default
		// TelephonyManager. Any type other than GSM or CDMA, such as SIP, stays "NONE".
		int phoneType = MultiSIMDeviceInfo.getInstance(context).getPhoneType(simid);
		if(phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneType = telMgr.getPhoneType();
		}
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			type = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			type = "CDMA";
			break;
		}
		return type;
	}
	
	@Override
	public String getSN() {
		String sn = null;
		try {
			// Build.SERIAL is read by reflection and only above API 8, since the field is absent
			// on older platforms; a failure or an empty value falls back to the ro.serialno system
			// property.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				Field field = android.os.Build.class.getField("SERIAL");
				sn = (String) field.get(android.os.Build.class);
			}
		} catch (Exception e) {

		}
		if (sn == null || sn.length() == 0) {
			sn = getSerialNumber();
		}
		return getNotNullString(sn);
	}
	
	private static String getSerialNumber() {
		String serialnum = null;
		Class<?> spClazz;
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection; the
			// static get(String) is invoked with the class object as receiver, which is ignored
			// for a static method.
			spClazz = Class.forName("android.os.SystemProperties");
			Method method = spClazz.getMethod("get", new Class[] {
					String.class
			});
			serialnum = (String) (method.invoke(spClazz, new Object[] {
				"ro.serialno"
			}));
		} catch (Exception e) {
		}
		return getNotNullString(serialnum);
	}
	
	private static String getNotNullString(String value) {
		return value == null ? "" : value;
	}
	
	@Override
	public String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	@Override
	public String getVerName(Context context) {
		String verName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(getPackageName(context),
							PackageManager.GET_CONFIGURATIONS);
			verName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return verName;
	}
	
	@Override
	public String getVerCode(Context context) {
		String verCode = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(getPackageName(context),
							PackageManager.GET_CONFIGURATIONS);
			// The int versionCode is turned into text by concatenation, so 42 becomes "42".
			verCode = packageInfo.versionCode + "";
		} catch (Exception e) {
		}
		return verCode;
	}
	
	@Override
	public String getAppPackageName(Context context) {
		return "com.lenovo.lsf.device";
	}
	
	@Override
	public String getAppVerName(Context context) {
		return "V4.0.1.7.0158.s";
	}
	
	@Override
	public String getAppVerCode(Context context)  {
		return "3880158";
	}
}
