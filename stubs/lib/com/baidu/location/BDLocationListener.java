/*
 * Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (no registry here
 * serves the SDK of this API).
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
