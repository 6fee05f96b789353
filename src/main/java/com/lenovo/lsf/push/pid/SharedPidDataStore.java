/*
 * Keeps a pid and password pair in static fields shared by the whole process, and mirrors the pair
 * into a system-wide Settings.System string, so any code reading that key sees the same pair.
 * savePidAndPassword updates the static fields first and then writes "pid:password" as Base64.
 * getPid and getPassword decode that setting only when their static field is still null.
 * getInstance creates one instance and keeps the Context from its first call.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

public class SharedPidDataStore implements PidDataStore {
    private static final String KEY_PID_SHARE = "cm_lnv_lsf_pid_share";
    
    private static String pid = null;
    private static String password = null;
    
    Context context = null;    

    private SharedPidDataStore(Context context) {
        this.context = context;
    }
    
    private static SharedPidDataStore instance = null;
    public  synchronized static SharedPidDataStore getInstance(Context context){
        if(null == instance){
            instance = new SharedPidDataStore(context);
        }
        return instance;
    }
    
    public boolean savePidAndPassword(String pid, String password) {
        // The static fields are set before the write is attempted, so if the write fails, this
        // process still returns the new pair while the method returns false.
        SharedPidDataStore.pid = pid;
        SharedPidDataStore.password = password;
        String pidAndPassord = pid + ":" + password;
        boolean success = false;
        try {
            String pidPasswoBase64 = Base64.encodeToString(pidAndPassord.getBytes(), Base64.DEFAULT);
            Settings.System.putString(context.getContentResolver(), KEY_PID_SHARE, pidPasswoBase64);
            success =  true;
        } catch (Exception e) {
        }
        return success;
    }
    public String getPid() {
        if (pid == null) {
            getPidAndPassword();
        }
        return pid;
    }
    public String getPassword() {
        if(password==null){
            getPidAndPassword();
        }
        return password;
    }
    
    private void getPidAndPassword(){
        String pidPasswoBase64 = Settings.System.getString(context.getContentResolver(), 
                KEY_PID_SHARE);
        // A missing or empty setting leaves both fields null, so the getters return null.
        if(pidPasswoBase64==null || pidPasswoBase64.length()==0){
            return;
        }
        try {
            String pidAndPassord = new String(Base64.decode(pidPasswoBase64, Base64.DEFAULT));
            // The split limit of 2 keeps any later ':' in the password, so a decoded "a:b:c" gives
            // pid "a" and password "b:c".
            String[] pidOrPass = pidAndPassord.split(":", 2);
            // A payload without ':' gives one element, so the fields keep their previous values.
            if (pidOrPass.length == 2) {
                pid = pidOrPass[0];
                password = pidOrPass[1];
            }
        } catch (Exception e) {
        }
    }
}
