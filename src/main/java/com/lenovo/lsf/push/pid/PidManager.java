/*
 * Supplies the device pid and password from the shared store and registers a new pid with the
 * server when none is stored. registerPID is synchronized inside the process and also holds an
 * inter-process lock. After taking the lock it re-reads the store, so a pid saved by another
 * caller in the meantime is returned instead of a second one being registered. Failures are
 * logged, and the method returns null rather than throwing.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.common.InterProcessLock;
import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import org.apache.http.client.HttpClient;

public class PidManager {

    private static final String TAG = "PidManager";
    
    private static final String KEY_REQUEST_PID = "RequestPID";

    private static final String LOCK_REGISTING_PID = "RegisteringPID";

    /**
     * Takes a client stored under a fixed key, registers with keep-alive on, and shuts that client
     * down afterwards. A stored pid skips the network entirely.
     */
    public static String getPid(Context context) {
        SharedPidDataStore ssp = SharedPidDataStore.getInstance(context);
        String pid = ssp.getPid();
        if (pid == null) {
            HttpClient httpClient = HttpClientManager.getHttpClient(KEY_REQUEST_PID);
            pid = registerPID(context, httpClient, true);
            HttpClientManager.shutdown(KEY_REQUEST_PID);
        }
        return pid;
    }
    
    /**
     * Uses a client the caller owns and never shuts it down.
     */
    public static String getPid(Context context, HttpClient httpClient) {
        SharedPidDataStore ssp = SharedPidDataStore.getInstance(context);
        String pid = ssp.getPid();
        if (pid == null) {
            pid = registerPID(context, httpClient, true);
        }
        return pid;
    }

    /**
     * Register a new PID from PS.
     * 
     * @param context
     * @return The new PID. NULL when failed.
     */
    public static synchronized String registerPID(Context context, HttpClient httpClient, boolean keepAlive) {
        String pid = null;

        InterProcessLock lock = new InterProcessLock();
        // When lock() returns false, no request is made and null is returned.
        if (lock.lock(LOCK_REGISTING_PID)) {

            SharedPidDataStore ssp = SharedPidDataStore.getInstance(context);
            pid = ssp.getPid();
            // after getting the lock, we still have to check it, if it has been
            // registered
            if (pid == null) {
                try {
                    GetPidHttpRequest getPidHttpRequest = new GetPidHttpRequest(
                            httpClient, context);
                    // The pid and password are saved only when execute reports success. The saved
                    // values are whatever the response held, and either may be null.
                    if (getPidHttpRequest.execute(keepAlive)) {
                        pid = getPidHttpRequest.getPid();
                        SharedPidDataStore.getInstance(context).savePidAndPassword(pid,
                                getPidHttpRequest.getPassword());
                    }
                } catch (RequestFailedException e) {
                    Log.e(TAG, "Failed to register Pid :" + e.getMessage());
                } finally {
                    // The finally block releases the lock whether the request succeeds, fails or
                    // throws.
                    lock.release();
                }
            } else {
                lock.release();
            }
        }
        return pid;
    }

    /**
     * A missing password triggers getPid, which registers only when no pid is stored. A stored pid
     * with no stored password therefore still returns null.
     */
    public static String getPassword(Context context) {
        SharedPidDataStore ssp = SharedPidDataStore.getInstance(context);
        String password = ssp.getPassword();
        if (password == null) {
            getPid(context);
            password = ssp.getPassword();
        }
        return password;
    }

}
