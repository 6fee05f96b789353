/*
 * Stamps internal intents with this package's name and limits intents that have no component to
 * this package.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;

/**
 * Marks an intent as sent on behalf of this package: the services only handle intents whose
 * "packageName" extra is their own package, and the intent is made explicit to this package.
 */
public class PushIntentAware {

	public static Intent awareIntent(Context context, Intent intent) {
		intent.putExtra("packageName", context.getPackageName());
		// An intent with an explicit component already names its target, so only implicit intents
		// get the package set.
		if (intent.getComponent() == null) {
			intent.setPackage(context.getPackageName());
		}
		return intent;
	}
}
