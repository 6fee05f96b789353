/*
 * Handles clicks on system push notifications on the IntentService worker thread, one intent at a
 * time. It accepts only intents tagged with this app's own package name. It rebuilds the target
 * intent from the "intenturi" extra, records the click by feedback id, and then launches the
 * target as an activity, a service or a broadcast, depending on "eventtype".
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;
import com.lenovo.lsf.push.stat.IFeedBackData;

import java.net.URISyntaxException;

/**
 * IntentService实现类
 */

public class SysMessageIntentService extends IntentService {
	
	public static final String ACTION_SYS_NOTIFICATION = "com.lenovo.leos.push.intent.SYS_NOTIFICATION";
	
	public SysMessageIntentService(String name) {
		super(name);
	}
	
	public SysMessageIntentService() {
		super("SysMessageIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public static Intent newIntent(Context context, String action){
		return PushReceiverAware.isSelfEqual(context, "com.lenovo.lsf.device") ?
				new Intent(action, null, context, SysMessageIntentService.class) :
				new Intent(action);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		String invokerPackageName = intent.getStringExtra("packageName");
		String currentPackageName = getPackageName();
		// Intents without a matching "packageName" extra are dropped.
		if (!currentPackageName.equals(invokerPackageName)) {
			return;
		}
		if (action.equals(ACTION_SYS_NOTIFICATION)) {
			String intenturi = intent.getStringExtra("intenturi");
			String eventtype = intent.getStringExtra("eventtype");
			String messagefbid = intent.getStringExtra("messagefbid");
			try {
				// Parsing comes before the click is recorded, so a bad URI records nothing. Any
				// failure is printed and ends the handling.
				Intent toIntent = Intent.parseUri(intenturi, Intent.URI_INTENT_SCHEME);
				toIntent.putExtra("messagefbid", messagefbid);
				IFeedBackData feedBackDataImpl = FeedBackDataImpl
						.getInstance(this);
				feedBackDataImpl.clickMessages(messagefbid);
				// An eventtype other than these three still records the click but launches
				// nothing.
				if ("Activity".equals(eventtype)) {
					// NEW_TASK is needed because the activity is started from a service context.
					// CLEAR_TOP brings an existing instance to the front instead of stacking a new
					// one.
					toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(toIntent);
				} else if ("Service".equals(eventtype)) {
					startService(toIntent);
				} else if ("Broadcast".equals(eventtype)) {
					// Lets the broadcast reach receivers in apps that are in the stopped state.
					toIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					sendBroadcast(toIntent);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
