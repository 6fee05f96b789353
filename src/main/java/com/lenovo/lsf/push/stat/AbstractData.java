/*
 * Base class holding lazily created statistics objects in static fields that every subclass
 * shares, plus a map of pending app installs keyed by package name. addAppInstall completes a
 * pending entry with its result and error code. It reports the entry as an engine upgrade when the
 * package is the fixed device package and as an app install otherwise, then removes it from the
 * map.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.push.stat.vo.FeedBackData;

import java.util.HashMap;
import java.util.Map;

public class AbstractData {
	protected static DynamicData dynamicData = null;
	protected static FeedBackData feedBackData = null;
	protected static DynamicData.StateChange stateChange = null;
	/**
	 * Values are cast to AppInstall when read, so only AppInstall objects belong here.
	 */
	public static Map<String, Object> appInstallMap = new HashMap<String, Object>();
	public static final int GEMINI_SIM_1 = 0;
	public static final int GEMINI_SIM_2 = 1;
	
	protected DynamicData dynamicData() { // Dynamic Data
		if (dynamicData == null) {
			dynamicData = new DynamicData();
		}
		return dynamicData;
	}
	
	protected DynamicData.StateChange stateChange() {
		if (stateChange == null) {
			stateChange = new DynamicData.StateChange();
		}
		return stateChange;
	}
	
	protected static FeedBackData feedBackData() { // FeedBack Data
		if (feedBackData == null) {
			feedBackData = new FeedBackData();
		}
		return feedBackData;
	}
	
	public static FeedBackData addAppInstall(Context context, String pkg, String result, String errorCode) {
		if (pkg != null) {
			AppInstall appInstall = (AppInstall) appInstallMap.get(pkg);
			if (appInstall != null) {
				appInstall.setResult(result);
				appInstall.setErrorCode(errorCode);
				if("com.lenovo.lsf.device".equals(pkg)) {
					FeedBackDataImpl.getInstance(context).engineUpgrade(appInstall);
				}
				else {
					FeedBackDataImpl.getInstance(context).appInstall(appInstall);
				}
				appInstallMap.remove(pkg);
			}
		}
		// Returns the static field directly, so the result is null unless feedBackData() has run
		// before. A null package, or one with no pending entry, changes nothing.
		return AbstractData.feedBackData;
	}
}
