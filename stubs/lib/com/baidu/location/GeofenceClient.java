/*
 * Stand-in for com.baidu.location.GeofenceClient of the Baidu location SDK (no registry here
 * serves the SDK of this API): CrashApplication only creates one.
 */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
