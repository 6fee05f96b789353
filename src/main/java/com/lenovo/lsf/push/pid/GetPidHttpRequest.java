/*
 * Sends a request to the "uss" server for a new pid. The URL carries the device id type and id,
 * and the POST body carries a freshly generated password and device attributes, most of which fall
 * back to "unknown". A successful body is split into parameters, and its pid and password are kept
 * in volatile fields for the getters to read after execute returns. An error body is only parsed
 * and logged. On devices whose build display string names either of two models, the serial number
 * comes from a broadcast round trip in which the calling thread waits for a reply. Dual-SIM device
 * ids are read by reflection and joined into one value.
 */
package com.lenovo.lsf.push.pid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.common.HexString;
import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.http.RequestFailedException;
import com.lenovo.lsf.lds.PsServerInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class GetPidHttpRequest extends AbstractHttpRequest {
    private static final String TAG = "GetPidHttpRequest";

    private static final String RESPONSE_KEY_PID = "pid";

    private static final String RESPONSE_KEY_PASSWORD = "password";

    private static final String ACTION_GET_SN = "android.action.lenovo.GET_SN";

    private static final String ACTION_RETURN_SN = "android.action.lenovo.RETURN_SN";

    /**
     * Shared by all instances and filled by the broadcast reply. An empty string means no serial
     * has arrived yet, so the next call broadcasts again, while a filled value is returned without
     * any broadcast.
     */
    private static volatile String snFor2x07 = "";

    /**
     * Monitor for the wait in getSnFor2x07 and the matching notifyAll in its receiver.
     */
    private static Object snLock = new Object();

    /**
     * Longest single wait for the serial reply, in milliseconds, which is 20 seconds.
     */
    private static final long TIME_OUT_WAIT_FOR_RETURN = 20000;

    private Context context = null;

    /**
     * Written by handleSuccess and read through getPassword, which may run on another thread.
     * Volatile makes the written value visible there.
     */
    private volatile String password = null;

    private volatile String pid = null;

    public GetPidHttpRequest(HttpClient httpClient, Context context) {
        super(httpClient);
        this.context = context;
    }

    @Override
    protected HttpUriRequest getRequest() {
        String url = PsServerInfo.queryServerUrl(context, "uss")
                + "accounts/1.2/pid/new?"
                + "deviceidtype=" + Device.getDeviceidType(context)
                + "&deviceid=" + Device.getDeviceId(context);
        // generatePassword runs on every request build, so each attempt sends a new password. The
        // password saved afterwards is the one the server returns in handleSuccess.
        String postData =  "password=" + generatePassword(context)
                + "&lang=" + Device.getLanguage(context)
                + "&devicecategory=" + Device.getCategory(context)
                + "&devicevendor=" + Device.getManufacture(context)
                + "&devicefamily=" + Device.getFamily(context)
                + "&devicemodel=" + Device.getModel(context)
                + "&source=" + Device.getSource(context)
                + "&deviceimei=" + getImeiForMutSim(context)
                + "&devicesn=" + getSn(context)
                + "&devicemac=" + getMac(context);
        String imsi = Device.getSubscriberId(context);
        // The imsi parameter is sent only when the device reports a subscriber id.
        if (imsi != null) {
            postData += "&imsi="+imsi;
        }
        return generatePostRequest(url, postData);
    }

    @Override
    protected void handleError(HttpResponse response) throws RequestFailedException {
        // A parsed error body is only logged and does not throw, so only a failure to read or
        // parse the body becomes a RequestFailedException.
        try {
            ErrorResult er = ErrorResult.parse(EntityUtils.toString(response.getEntity()));
            Log.d(TAG, er.getCode() + ":" + er.getMessage());
        } catch (ParseException e) {
            throw new RequestFailedException(
                    "Parsing error result for request new PID  failed", e);
        } catch (IOException e) {
            throw new RequestFailedException(
                    "Reading error result for request new PID failed", e);
        }
    }

    @Override
    protected void handleSuccess(HttpResponse response) throws RequestFailedException {
        try {
            String body = EntityUtils.toString(response.getEntity());
            Map<String, String> params = parseParams(body);
            // An empty parameter map is logged but not rejected, so pid and password then read
            // null from the map.
            if (params.isEmpty()) {
                Log.e(TAG, "Response format error:" + body);
            }
            pid = params.get(RESPONSE_KEY_PID);
            password = params.get(RESPONSE_KEY_PASSWORD);
        } catch (ParseException e) {
            throw new RequestFailedException("Parsing response for request new PID failed", e);
        } catch (IOException e) {
            throw new RequestFailedException("Reading response for request new PID failed", e);
        }
    }

    public String getPassword() {
        return password;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Builds the password from a 32-character random string (a UUID without its four dashes)
     * followed by the first 16 characters of a second digest. That second digest covers characters
     * 0 to 6 of the device-id digest string, then the random string, then characters 7 to 14. The
     * result is 48 characters, because digest() resets the MessageDigest so the second update
     * starts from scratch.
     */
    private static String generatePassword(Context context) {
        String randString = UUID.randomUUID().toString().replaceAll("-", "");

        MessageDigest md5Digest;
        String deviceIDMD5 = null;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(Device.getDeviceId(context).getBytes());
            deviceIDMD5 = HexString.toString(md5Digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // this will never happen
            e.printStackTrace();
            return null;
        }

        String mixString = deviceIDMD5.substring(0, 7) + randString
                + deviceIDMD5.subSequence(7, 15);
        md5Digest.update(mixString.getBytes());
        String mixMD5 = HexString.toString(md5Digest.digest());
        return randString + mixMD5.substring(0, 16);
    }

    private static String getImei(Context context) {
        String imei = null;
        try {
            imei = Device.getIMEI(context);
            if (imei == null) {
                imei = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = "unknown";
        }
        return imei;
    }

    private static String getSn(Context context) {
        String ret = null;
        try {
            ret = Device.getSerialNumber(context);
            // On either model the broadcast value replaces the one read from Device. A null result
            // then becomes "unknown", but an empty string left by a timed-out wait is sent as it
            // is.
            if (Build.DISPLAY != null && (Build.DISPLAY.contains("A2107")||Build.DISPLAY.contains("A2207"))) {
                ret = getSnFor2x07(context);
            }
            if (ret == null) {
                ret = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    /**
     * Registers a receiver for the return action, broadcasts the request action and waits on
     * snLock for up to 20 seconds. The receiver stores the "SN" extra and wakes the waiter. Both a
     * notify and a timeout end the loop. Only an interrupt repeats the wait, with a fresh 20
     * seconds. The receiver is unregistered in every case, and after a timeout the method returns
     * the empty string.
     */
    public static String getSnFor2x07(Context context) {
        BroadcastReceiver snReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_RETURN_SN)) {
                    snFor2x07 = intent.getStringExtra("SN");
                    synchronized (snLock) {
                        snLock.notifyAll();
                    }
                }
            }
        };
        synchronized (snLock) {
            // snLock is held from registration until wait() releases it. A reply that arrives
            // early therefore blocks on the receiver's synchronized block until the wait has
            // begun, and its notify is not lost.
            if (snFor2x07.length() == 0) {
                IntentFilter filter = new IntentFilter(ACTION_RETURN_SN);
                context.registerReceiver(snReceiver, filter);

                Intent intent = new Intent(ACTION_GET_SN);
                context.sendBroadcast(intent);

                boolean gotit = false;
                while (!gotit) {
                    try {
                        snLock.wait(TIME_OUT_WAIT_FOR_RETURN);
                        gotit = true;
                    } catch (InterruptedException e) {
                    }
                }
                context.unregisterReceiver(snReceiver);
            }
        }
        
        return snFor2x07;
    }

    private static String getMac(Context context) {
        String ret = null;
        try {
            ret = Device.getMacAddr(context);
            if (ret == null) {
                ret = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "unknown";
        }
        return ret;
    }

    /**
     * Calls getDeviceIdGemini by reflection for SIM slots 0 and 1. Any exception on slot 0 falls
     * back to getImei. An exception on slot 1 returns slot 0's id if it is non-blank, and getImei
     * otherwise. Null ids are treated as empty. With both empty the result comes from getImei,
     * with one empty it is the other id, and with both present it is "111_222" for ids "111" and
     * "222". getInvoke returns null without throwing when the method is not declared, so such
     * devices reach getImei through the both-empty case.
     */
    private static String getImeiForMutSim(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = getInvoke(tm, "getDeviceIdGemini", 0);
            } catch (Exception e) {
                return getImei(context);
            }
            String deviceId2 = "";
            try {
                deviceId2 = getInvoke(tm, "getDeviceIdGemini", 1);
            } catch (Exception e1) {
                if (deviceId != null && !"".equals(deviceId.trim())) {
                    return deviceId;
                }
                return getImei(context);
            }
            
            if (deviceId == null) {
                deviceId = "";
            }
            if (deviceId2 == null) {
                deviceId2 = "";
            }
            
            if ("".equals(deviceId) || "".equals(deviceId2)) {
                if ("".equals(deviceId)) {
                    if ("".equals(deviceId2)) {
                        return getImei(context);
                    }
                    return deviceId2;
                }
                return deviceId;
            }
            return new StringBuilder().append(deviceId).append("_").append(deviceId2).toString();
        } catch (Exception e) {
            return getImei(context);
        }
    }

    /**
     * Goes ahead only when TelephonyManager declares a method with this name. It then looks up a
     * public overload that takes one int on the runtime class of tm, and that lookup throws if no
     * such overload exists. Any failure inside invoke is swallowed and yields null.
     */
    private static String getInvoke(TelephonyManager tm, String methodName, int simId) throws SecurityException, NoSuchMethodException {
        String imei = null;
        if (getMethodDeclaration(TelephonyManager.class, methodName)) {
            Method method = tm.getClass().getMethod(methodName, int.class);
            try {
                imei = (String)method.invoke(tm, simId);
            } catch (Exception e) {
            }
        }
        return imei;
    }

    /**
     * Matches by name only, ignoring parameter types, and looks only at methods declared directly
     * on the given class.
     */
    private static boolean getMethodDeclaration(Class<?> clazz, String methodName) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
}
