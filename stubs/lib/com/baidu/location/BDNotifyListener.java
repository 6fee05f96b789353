/*
 * Stand-in for com.baidu.location.BDNotifyListener of the Baidu location SDK (no registry here
 * serves the SDK of this API): the position-reminder callback CrashApplication subclasses.
 */
package com.baidu.location;

public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
