/*
 * Static helpers for the upgrade code that read device facts (locale tag, SIM operator, external
 * storage), finish an activity, read an APK file's package name, cut the modulus text out of a
 * certificate's public key and hash a string to a 16-character MD5 slice. The methods share no
 * state and need no call order.
 */
package com.lenovo.lsf.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UpgradeTools {

    /**
     * Turns the locale's string form into a dash-separated tag, e.g. "zh_CN" becomes "zh-CN"; a
     * language-only locale such as "en" passes through unchanged.
     */
    public static String getLanguage(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        return cfg.locale.toString().replace('_', '-');
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // An absent, locked or otherwise unready SIM yields the empty string rather than null.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            return tm.getSimOperator();
        else
            return "";
    }
    
    public static void closeActivity(Context context, boolean isClose) {
        if (isClose && (context instanceof Activity)) {
            Activity upgradeActivity = (Activity) context;
            upgradeActivity.finish();
        }
     }
    
    /**
     * Parses the bytes as an X.509 certificate and cuts the modulus out of the key's toString text
     * in either layout: after "modulus: " up to the next newline, or after "modulus=" up to the
     * next comma. If neither marker is found after index 0, the whole key text is returned; an
     * unparsable certificate gives null.
     */
    public static String getPublicKey(byte[] signature) {

        String result = null;

        InputStream is = new ByteArrayInputStream(signature);

        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(is);
            result = cert.getPublicKey().toString();
            int pos = result.indexOf("modulus: ");
            if (pos > 0) {
                // 9 is the length of "modulus: ", so absBegin points at the first character of the
                // value; 8 plays the same role for "modulus=" below.
                int absBegin = pos + 9;
                int absEnd = result.indexOf("\n",
                        result.indexOf("modulus:"));
                result = result.substring(absBegin, absEnd);
            } else {
                pos = result.indexOf("modulus=");
                if (pos > 0) {
                    int absBegin = pos + 8;
                    int absEnd = result.indexOf(",",
                            result.indexOf("modulus="));
                    result = result.substring(absBegin, absEnd);
                }
            }
            Log.d("TRACK", result);
        } catch (CertificateException e) {
            Log.d("Upgrade", e.getMessage());
            result = null;
        }
        return result;
    }

    public static String MD5(String password) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.d("Upgrade", e.getMessage());
        }
        md.update(password.getBytes());
        byte[] encodedPassword = md.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < encodedPassword.length; i++) {
            // Pads one-digit bytes so each byte gives exactly two hex chars, e.g. 0x0a becomes
            // "0a", not "a"; the 16-byte digest thus always gives 32 chars.
            if ((encodedPassword[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(encodedPassword[i] & 0xff, 16));
        }
        // Keeps chars 8 to 23 of the 32, which is the hex of digest bytes 4 through 11.
        return sb.toString().substring(8, 24);
    }
    
    public static String getPackageName(Context context, String archiveFilePath){
        String packageName = null;
        // Reads the package straight from an APK path without installing it; null means the
        // platform could not parse the archive.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
                archiveFilePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            packageName = appInfo.packageName;
        }
        return packageName;
    }
    
    public static boolean isMounted(){
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Gives the storage root only in the MEDIA_MOUNTED state, otherwise null, so callers must
     * check before use.
     */
    public static File getStorageDirectory(){
        File sdDir = null;
        if (isMounted()) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir;
    }
}
