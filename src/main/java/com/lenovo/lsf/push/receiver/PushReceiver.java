/*
 * Turns system and client broadcasts into start requests for PushService or TicketIntentService.
 * Each forwarded intent is tagged through PushIntentAware.awareIntent. The receiver acts only when
 * this package is the shared device package, when that package is absent, or when the installed
 * device package is an old version. Otherwise it only logs. On an old version it first switches
 * that engine off, then handles the action normally. Power changes, package installs and log
 * control are handled in place instead of being forwarded.
 */
package com.lenovo.lsf.push.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushEngineLogger;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.IPushService;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.TicketIntentService;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.stat.DynamicDataImpl;

public class PushReceiver extends PushReceiverAware {
    public static final int OPENED = 1;
    public static final int CLOSED = 0;
    /**
     * network is ONLINE
     */
    private static final String ON_LINE = "2";
    /**
     * network is OFFLINE
     */
    private static final String OFF_LINE = "1";
    public static final int AGREED = 1;
    public static final int DISAGREE = 0;
    /**
     * Filled in by serviceConn once bindPushService has connected.
     */
    private IPushService pushService;

    // defined for caller to use
    public static final String ACTION_SWITCH_ON = "com.lenovo.lsf.intent.SWITCH_ON_SERVICE";
    public static final String ACTION_SWITCH_OFF = "com.lenovo.lsf.intent.SWITCH_OFF_SERVICE";
    public static final String ACTION_REGISTER = "com.lenovo.lsf.intent.REGISTER";
    private static final String ACTION_UNREGISTER = "com.lenovo.lsf.intent.UNREGISTER";
    private static final String ACTION_REGISTER_OLD = "com.lenovo.leos.push.intent.REGISTER";
    private static final String ACTION_UNREGISTER_OLD = "com.lenovo.leos.push.intent.UNREGISTER";
    private static final String ACTION_LOG_CONTROL = "com.lenovo.lsf.intent.LOG_CONTROL";
    
    /**
     * Same value as Intent.FLAG_INCLUDE_STOPPED_PACKAGES, which lets the broadcast reach apps that
     * are in the stopped state.
     */
    public final static int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;  

    @Override
    public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			String action = intent.getAction();
			PushLog.log(context, PushLog.LEVEL.INFO,
					"PushReceiver.onReceive", "receives an inent:" + action);
			PushLog.log(context, PushLog.LEVEL.INFO,
					"PushReceiver.onReceive", "receives PackageName:" + context.getPackageName()+"|isSelfEqual:"+isSelfEqual(context, LSF_APK_DEVICE));
			// Handles the broadcast when this app is the device package, or the device package is
			// not installed, or that package's version starts with "V4.0.0".
			if(isSelfEqual(context, LSF_APK_DEVICE) || !isPackageInstalled(context, LSF_APK_DEVICE) || isOldDevice(context)){
				if(isOldDevice(context)){//stop old
					PushLog.log(context, PushLog.LEVEL.INFO,
							"PushReceiver.onReceive", "stop old pushengine !");
					// Sets the "push_switch" system setting to 0 and broadcasts PUSHCONF_UPDATE
					// with switch_on false, so the old engine stops. The action below is still
					// processed after this.
					Settings.System.putInt(context.getContentResolver(), "push_switch", 0);
					Intent pushIntent = new Intent("android.intent.action.PUSHCONF_UPDATE");
					pushIntent.putExtra("sid","PushService");
					pushIntent.putExtra("switch_on", false);
					pushIntent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES);
					context.sendBroadcast(pushIntent);
				}
				
				if(action != null){
					if (action
							.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						// A missing extra counts as connected, so the online intent is sent.
						boolean noConnectivity = intent.getBooleanExtra(
								ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
						PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive",
								(noConnectivity == true) ? "OFFLINE" : "ONLINE");
						if (noConnectivity) {
							Intent offinent = PushService.newIntent(context,
									"com.lenovo.lsf.intent.OFFLINE_SERVICE");
							offinent = PushIntentAware.awareIntent(context, offinent);
							context.startService(offinent);
						} else if (!noConnectivity){
							Intent onfinent = PushService.newIntent(context,
									"com.lenovo.lsf.intent.ONLINE_SERVICE");
							onfinent = PushIntentAware.awareIntent(context, onfinent);
							context.startService(onfinent);
						}
					} else if (action.equals(ACTION_SWITCH_ON)) {
						Intent switchOn = PushService.newIntent(context,
								"com.lenovo.lsf.intent.SWITCH_ON_SERVICE");
						switchOn = PushIntentAware.awareIntent(context, switchOn);
						context.startService(switchOn);
					} else if (action.equals(ACTION_SWITCH_OFF)) {
						Intent switchOff = PushService.newIntent(context,
								"com.lenovo.lsf.intent.SWITCH_OFF_SERVICE");
						switchOff = PushIntentAware.awareIntent(context, switchOff);
						context.startService(switchOff);
					} else if (action.equals(ACTION_REGISTER)) {
						// The caller's "package_name" and "receiver_name" extras are passed on as
						// "pkg" and "receiver" beside "sid".
						String cid = intent.getStringExtra("sid");
						String packagename = intent.getStringExtra("package_name");
						String receivername = intent.getStringExtra("receiver_name");						
						Intent registerIntent = TicketIntentService.newIntent(context,
								"com.lenovo.lsf.intent.REGISTER_SERVICE");
						registerIntent.putExtra("sid", cid);
						registerIntent.putExtra("pkg", packagename);
						registerIntent.putExtra("receiver", receivername);
						registerIntent = PushIntentAware.awareIntent(context, registerIntent);
						context.startService(registerIntent);
					} else if (action.equals(ACTION_REGISTER_OLD)) {
						// The older register action is mapped the same way as ACTION_REGISTER.
						String cid = intent.getStringExtra("sid");
						String packagename = intent.getStringExtra("package_name");
						String receivername = intent.getStringExtra("receiver_name");						
						Intent registerIntent = TicketIntentService.newIntent(context,
										"com.lenovo.lsf.intent.REGISTER_SERVICE");
						registerIntent.putExtra("sid", cid);
						registerIntent.putExtra("pkg", packagename);
						registerIntent.putExtra("receiver", receivername);
						registerIntent = PushIntentAware.awareIntent(context, registerIntent);
						context.startService(registerIntent);
					} else if (action.equals(ACTION_UNREGISTER)|| action.equals(ACTION_UNREGISTER_OLD)) {
						// Unregistering forwards only "sid", for both the current and the older
						// action name.
						String cid = intent.getStringExtra("sid");
						Intent unregisterIntent = TicketIntentService.newIntent(
								context, "com.lenovo.lsf.intent.UNREGISTER_SERVICE");
						unregisterIntent.putExtra("sid", cid);
						unregisterIntent = PushIntentAware.awareIntent(context, unregisterIntent);
						context.startService(unregisterIntent);
					} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
						boolean isDataRemoved = intent.getBooleanExtra(
								Intent.EXTRA_DATA_REMOVED, false);
						// EXTRA_REPLACING defaults to true, so a removal without it is treated as
						// an update. An uninstall (replacing false) is forwarded. An update that
						// keeps its data (replacing true, data not removed) is skipped.
						boolean isReplacing = intent.getBooleanExtra(
								Intent.EXTRA_REPLACING, true);
						if (!isReplacing || isDataRemoved) {
							// For data "package:com.example.app" this yields "com.example.app".
							String packagename = intent.getData().getSchemeSpecificPart();
							Intent packageRemovedIntent = TicketIntentService.
									newIntent(context,"com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE");
							packageRemovedIntent.putExtra("pkg", packagename);
							packageRemovedIntent = PushIntentAware.awareIntent(context, packageRemovedIntent);
							context.startService(packageRemovedIntent);
						}
					} else if (action.equals(Intent.ACTION_POWER_CONNECTED)){
						DynamicDataImpl.getInstance(context).setBarraryState(true);
					} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)){
						DynamicDataImpl.getInstance(context).setBarraryState(false);
					}else if(action.equals(Intent.ACTION_PACKAGE_ADDED)||action.equals(Intent.ACTION_PACKAGE_REPLACED)){
						// Strips the "package:" prefix, so "package:com.example.app" becomes
						// "com.example.app".
						String packageName=intent.getDataString().substring("package:".length());
						PushLog.log(context, PushLog.LEVEL.INFO,
								"PushReceiver.onReceive", "receives package intent.getDataString():"+intent.getDataString()+" | "+"packageName"+packageName);
						AbstractData.addAppInstall(context,packageName,"Success","000");
					}else if(action.equals(ACTION_LOG_CONTROL)){	
						Bundle bundle=intent.getExtras();
						// A missing bundle or missing extra disables logging.
						boolean enablelog = bundle != null && bundle.getBoolean("enablelog");	
						SharedPreferences pushlog_prefs = context.getSharedPreferences("pushlog", Context.MODE_PRIVATE);
						// The choice is persisted in the "pushlog" preferences, and the static
						// logger flags are updated so the change applies in this process at once.
						pushlog_prefs.edit().putBoolean("enablelog", enablelog).commit();
						PushEngineLogger.logFlagSaved = true;
						PushEngineLogger.setEnableLog(enablelog);
					}
				}
			}else{
				PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive", "lsf device is exist,ignore sdk self!");
			}
		}
    }

    /**
     * Binds only while no interface has been received. The connection callback then stores the
     * interface in pushService.
     */
    void bindPushService(Context context) {
        Intent intent = new Intent(context, PushService.class);
        if (pushService == null) {
            context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        }
    }

    void unBindPushService(Context context) {
        context.unbindService(serviceConn);
    }

    ServiceConnection serviceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the binder into the IPushService proxy used by this receiver.
            pushService = IPushService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
