/*
 * Statistics for the poll come as XML strings of dynamic data, feedback and device details; the
 * device methods post, check and clear the record of whether those details were sent.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

/**
 * The statistics sent with each poll, and whether the device details were sent already.
 */
public interface IStatisticsData {
	public String getDynamicDataXML();

	public String getFeedBackDataXML();

	public String getDeviceXML();

	/**
	 * The encrypted statistics of the next poll: "" when nothing changed, null when building or
	 * encryption failed.
	 */
	public String getStatDataXML(Context context);

	public void postDevice(Context context);

	public void checkDeviceVer(Context context);

	public boolean isPostDevice(Context context);

	public void removeDevice(Context context);
}
