/*
 * Resolves the base address for a service ID from three sources in turn: a per-service cache file,
 * a network lookup, then a built-in fallback table. getServerAddress restores a ServerAddress from
 * the cache file and goes to the network only when that value is absent or expired. For the
 * network lookup it builds a QueryAddressRequest over a named HttpClient. It can also give that
 * request a lookup-server override, taken from SharedPreferences or, on first use, from a config
 * file in a companion package with a matching signature. Lookups that return at least one address
 * are saved back to the cache file, so later calls skip the network until expiry.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.http.client.HttpClient;

/**
 * Class to help to get server address.
 *
 */
public class ServerAddressManager {

    private static final String TAG = "ServerAddressManager";

    /**
     * Key under which HttpClientManager hands out, and later shuts down, the client used for
     * address lookups.
     */
    private static final String KEY_REQUEST_ADDRESS = "RequestServerAddress";
    
    /**
     * SharedPreferences file and key that hold the lookup-server override once it has been read
     * from the companion package.
     */
    private static final String NAME_LDS_CACHE = "lds.cache";
    private static final String KEY_LDS = "lds";

    /**
     * Retrieve server address. it may be from server or local cache.
     *
     * @param context A Context
     * @param serviceId Service ID for query
     *
     * @return server address, the default address of the service, or null if none is known
     */
    public static String getServerAddress(Context context, String serviceId) {
        // Each service ID has its own cache file, e.g. "pay" uses "pay-address.cache". The raw ID
        // is used here, not the one mapped by getSid.
        String addressFileName = serviceId + "-address.cache";
        ServerAddress sa = ServerAddress.restore(context, addressFileName);
        if (sa == null || sa.isExpired()) {
            try {
                HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_ADDRESS);
                // initialize address request object
                QueryAddressRequest aqr = new QueryAddressRequest(httpClient, context,
                        getSid(serviceId));

                // Preferences are read first. The companion package's file is consulted only when
                // nothing is cached, and a value found there is persisted, so changes to that file
                // are not picked up once a value is stored.
                String cachedLds = getCachedLds(context);
                if (cachedLds == null) {
                    cachedLds = getChangeServerAddress(context);
                    if (cachedLds != null) {
                        setCachedLds(context, cachedLds);
                    }
                }
                if (cachedLds != null) {
                    aqr.setLdsDefault(cachedLds);
                }

                // execute request
                if (aqr.execute(false)) {
                    sa = aqr.getServerAddress();
                    // An empty result is not saved, so the next call queries the network again.
                    if (sa != null && sa.getAddresses().size() > 0) {
                        sa.save(context, addressFileName);
                    }
                }
            } catch (RequestFailedException e) {
                // A failed request is only logged. sa keeps the restored value, so an expired
                // cached address is still preferred over the built-in default.
                Log.e(TAG, e.getMessage());
            } finally {
                // Runs on success, on failure and on any other exception, so the named client
                // never outlives a single lookup.
                HttpClientManager.shutdown(KEY_REQUEST_ADDRESS);
            }
        }

        // Only the first address is returned. When there is none, the mapped service ID selects a
        // built-in default.
        if (sa != null) {
            String[] array = sa.getAddress();
            if (array.length > 0) {
                return array[0];
            }
        }

        return getDefalutUrl(getSid(serviceId));
    }

    /**
     * Maps short service IDs to lookup IDs, e.g. "pay" becomes "rpay001". Unknown IDs pass through
     * unchanged, so callers may also pass the long form directly.
     */
    private static String getSid(String serviceId) {
        if ("rwebdsk".equals(serviceId)) {
            return "rpbs001";
        } else if ("rfw0001".equals(serviceId)) {
            return "rfus001";
        } else if ("pay".equals(serviceId)) {
            return "rpay001";
        } else if ("psb".equals(serviceId)) {
            return "rpsb001";
        } else if ("uss".equals(serviceId)) {
            return "russ001";
        } else if ("wth".equals(serviceId)) {
            return "rwthr01";
        } else {
            return serviceId;
        }
    }

    // Fallback address used when no address could be retrieved
    private static String getDefalutUrl(String serviceId) {
        // Keyed by the ID mapped in getSid. "rapp001" has no short alias there, so it matches only
        // when passed directly. Any unlisted ID yields null, and getServerAddress returns that
        // null.
        return "rpbs001".equals(serviceId) ? "http://pbs.appserver.example/":
            "rfus001".equals(serviceId) ? "http://fus.appserver.example/" :
                "rpay001".equals(serviceId) ? "https://pay.appserver.example/" :
                    "rpsb001".equals(serviceId) ? "http://psb.appserver.example/":
                        "russ001".equals(serviceId) ? "https://uss.appserver.example/":
                            "rwthr01".equals(serviceId) ? "http://wth.appserver.example/":
                                "rapp001".equals(serviceId) ? "http://ams.appserver.example/" : null;
    }

    /**
     * Returns null in several cases: the package is not installed (the lookup throws and the catch
     * below handles it), the signatures differ, the file is missing or empty, or any read fails.
     */
    private static String getChangeServerAddress(Context context) {
        BufferedReader reader = null;
        try {
            String pkgName = "com.lenovo.ChangeServerAddress";
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Only a package signed like this one may point the lookup elsewhere.
            if (pm.checkSignatures(context.getPackageName(), pkgName) != PackageManager.SIGNATURE_MATCH) {
                return null;
            }
            String lds = info.dataDir + "/files/lds.cfg";
            File file = new File(lds);
            if (!file.exists()) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
            reader = new BufferedReader(new FileReader(file));
            // Only the first line of the config file is used; the rest is ignored.
            String serverAddress = reader.readLine();
            if (serverAddress == null) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
            Log.d(TAG, "Changed to LDS server:" + serverAddress);

            return serverAddress;
        } catch (Exception e) {
        } finally {
            // Closes the reader on every exit path, including the successful return.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the key was never written or when preferences access fails. Errors are
     * printed, not thrown.
     */
    public static String getCachedLds(Context context) {
        String cachedLds = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    NAME_LDS_CACHE, Context.MODE_PRIVATE);
            if (!prefs.contains(KEY_LDS)) {
                return cachedLds;
            }
            
            cachedLds = prefs.getString(KEY_LDS, null);
            if (cachedLds != null) {
                Log.d(TAG, "Cached LDS server:" + cachedLds);                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedLds;
    }
    
    /**
     * commit() writes synchronously and reports whether the write reached storage. False is also
     * returned when an exception occurs, and getServerAddress ignores the result.
     */
    public static boolean setCachedLds(Context context, String lds) {
        boolean isSetSuccess = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    NAME_LDS_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_LDS, lds);
            isSetSuccess = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSetSuccess;
    }
}
