/*
 * Gathers one poll's feedback: display and click ids in public string fields, and install and
 * engine-upgrade outcomes in two lists.
 */
package com.lenovo.lsf.push.stat.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback for the next poll. The message ids are comma-joined.
 */
public class FeedBackData {
	public String displayMessageIds;
	public String clickMessagesIds;
	/**
	 * Both lists start empty and the getters return them directly, so outcomes are added in place.
	 */
	private List<AppInstall> appInstalls = new ArrayList<AppInstall>();
	private List<AppInstall> engineUpgrades = new ArrayList<AppInstall>();

	public String getDisplayMessageIds() {
		return displayMessageIds;
	}

	public String getClickMessagesIds() {
		return clickMessagesIds;
	}

	public List<AppInstall> getAppInstalls() {
		return appInstalls;
	}

	public List<AppInstall> getEngineUpgrades() {
		return engineUpgrades;
	}
}
