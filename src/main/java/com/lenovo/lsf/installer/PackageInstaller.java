/*
 * Installs an apk through a platform installer session and reports the outcome to Observers.
 * instatll copies the file into a new session and registers a receiver for an action unique to
 * that session. It then commits with a broadcast PendingIntent back to this package. The receiver
 * either shows the confirm screen or passes on the final status, and failures before the commit
 * abandon the session and are reported at once.
 */
package com.lenovo.lsf.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;

/**
 * Installs an apk through the package manager's installer session. When the installer is done,
 * the observers get a Bundle: packageName, resultCode (android.content.pm.PackageInstaller
 * STATUS_*, 0 is success) and resultDescription.
 */
public class PackageInstaller extends Observable {
	private static final String TAG = "PackageInstaller";
	private static final String ACTION_INSTALL_RESULT = "com.lenovo.lsf.installer.INSTALL_RESULT.";

	private Context context;

	public PackageInstaller(Context context) {
		this.context = context;
	}

	public void instatll(String path, final String packageName) {
		android.content.pm.PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		android.content.pm.PackageInstaller.Session session = null;
		InputStream in = null;
		try {
			android.content.pm.PackageInstaller.SessionParams params = new android.content.pm.PackageInstaller.SessionParams(
					android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			params.setAppPackageName(packageName);
			int sessionId = installer.createSession(params);
			session = installer.openSession(sessionId);
			File apk = new File(path);
			in = new FileInputStream(apk);
			OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// fsync makes sure the bytes are persisted before the commit.
			session.fsync(out);
			out.close();

			// The session id in the action keeps the results of parallel installs apart.
			String action = ACTION_INSTALL_RESULT + sessionId;
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// an installer that reports success bare (as this host's does) sends no status
					int status = intent.getIntExtra(android.content.pm.PackageInstaller.EXTRA_STATUS,
							android.content.pm.PackageInstaller.STATUS_SUCCESS);
					if (status == android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION) {
						// the user confirms the install; the result comes afterwards
						Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
						// The activity is started from a receiver rather than an activity, so it
						// needs a new task.
						confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(confirm);
						// The receiver stays registered so it can get the final result.
						return;
					}
					// Unregistered once the final status arrives. Observers are then called on the
					// receiver's thread, the main thread, while failures below reach them on the
					// caller's thread.
					ctx.unregisterReceiver(this);
					notifyResult(packageName, status,
							intent.getStringExtra(android.content.pm.PackageInstaller.EXTRA_STATUS_MESSAGE));
				}
			}, new IntentFilter(action));
			Intent result = new Intent(action);
			result.setPackage(context.getPackageName());
			PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, result,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			session.commit(pending.getIntentSender());
		} catch (Exception e) {
			Log.e(TAG, "install " + path + " failed", e);
			if (session != null) {
				// Abandoning drops the partly written session.
				session.abandon();
			}
			// The exception text becomes the description.
			notifyResult(packageName, android.content.pm.PackageInstaller.STATUS_FAILURE, e.toString());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (session != null) {
				// Closing the local session handle after commit does not cancel the install.
				session.close();
			}
		}
	}

	private void notifyResult(String packageName, int resultCode, String resultDescription) {
		Bundle b = new Bundle();
		b.putString("packageName", packageName);
		b.putInt("resultCode", resultCode);
		b.putString("resultDescription", resultDescription);
		setChanged();
		// setChanged must come first, or Observable notifies no one.
		notifyObservers(b);
	}
}
