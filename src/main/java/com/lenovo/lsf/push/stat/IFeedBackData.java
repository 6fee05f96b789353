/*
 * The display and click methods take a message feedback id and return a string; the install and
 * upgrade methods take an AppInstall and report success.
 */
package com.lenovo.lsf.push.stat;

import com.lenovo.lsf.push.stat.vo.AppInstall;

/**
 * Feedback gathered for the next poll: messages shown and clicked, installs and engine upgrades.
 */
public interface IFeedBackData {
	public String displayMessages(String messageFBID);

	public String clickMessages(String messageFBID);

	public boolean appInstall(AppInstall app);

	public boolean engineUpgrade(AppInstall app);
}
