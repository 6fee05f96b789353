/*
 * Storage contract for the device PID and password; saving reports success as a boolean.
 */
package com.lenovo.lsf.push.pid;

/**
 * Where the device's PID and its password are kept.
 */
public interface PidDataStore {
	public boolean savePidAndPassword(String pid, String password);

	public String getPid();

	public String getPassword();
}
