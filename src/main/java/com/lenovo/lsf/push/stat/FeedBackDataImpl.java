/*
 * Records push feedback in the shared feedback data from AbstractData. Ids of shown and clicked
 * messages are joined into comma-separated strings, while app-install and engine-upgrade records
 * are added to their lists. The instance is a lazily created singleton that keeps the first
 * context for logging. The return values are constants: null for the id methods and false for the
 * record methods.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.AppInstall;

public class FeedBackDataImpl extends AbstractData implements IFeedBackData {

	private Context mContext = null;

	private static IFeedBackData instance = null;

	private FeedBackDataImpl(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static IFeedBackData getInstance(Context context) {
		if (instance == null)
			instance = new FeedBackDataImpl(context);
		return instance;
	}

	@Override
	public String displayMessages(String messageFBID) {
		// The first id is stored bare and each later one is appended after a comma. For example,
		// "a" then "b" gives "a,b". Duplicates are kept.
		if (feedBackData().displayMessageIds == null) {
			feedBackData().displayMessageIds = messageFBID;
		} else {
			feedBackData().displayMessageIds += "," + messageFBID;
		}
		PushLog.log(mContext, PushLog.LEVEL.DEBUG,
				"FeedBackDataImpl.displayMessages", "ids is :" + messageFBID);
		return null;
	}

	@Override
	public String clickMessages(String messageFBID) {
		// Same joining rule as displayMessages, applied to clicked ids.
		if (feedBackData().clickMessagesIds == null) {
			feedBackData().clickMessagesIds = messageFBID;
		} else {
			feedBackData().clickMessagesIds += "," + messageFBID;
		}
		PushLog.log(mContext, PushLog.LEVEL.DEBUG, "FeedBackDataImpl.clickMessages",
				"ids is :" + messageFBID);
		return null;
	}

	@Override
	public boolean appInstall(AppInstall app) {
		// The record is appended before logging, and app.messageFBID is read there, so a null app
		// throws after being added.
		feedBackData().getAppInstalls().add(app);
		PushLog.log(mContext, PushLog.LEVEL.DEBUG, "FeedBackDataImpl.appInstall",
				"AppInstall id is :" + app.messageFBID);
		return false;
	}

	@Override
	public boolean engineUpgrade(AppInstall app) {
		feedBackData().getEngineUpgrades().add(app);
		PushLog.log(mContext, PushLog.LEVEL.DEBUG, "FeedBackDataImpl.engineUpgrade",
				"AppInstall id is :" + app.messageFBID);
		return false;
	}

}
