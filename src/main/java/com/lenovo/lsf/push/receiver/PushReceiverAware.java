/*
 * Base broadcast receiver whose static helpers let subclasses decide whether this package should
 * handle push broadcasts. Its own onReceive does nothing. The helpers compare the current package
 * with a given name, read the installed version of the device package, and scan the installed
 * packages for a name.
 */
package com.lenovo.lsf.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

public class PushReceiverAware extends BroadcastReceiver {
	public static final String LSF_APK_DEVICE = "com.lenovo.lsf.device";
	   public static Intent awareIntent(Context context, Intent intent) {
	        // putExtra returns the same intent, so the caller's intent is changed and returned
	        // with "whoamI" set to this package's name.
	        return intent.putExtra("whoamI", context.getPackageName());
	    }
	   
	   /**
	    * if package name is the same ,then return true
	    */
	   public static boolean isSelfEqual(Context context,String packageName){
		 if(context.getPackageName().equals(packageName)){
			 return true;
		 }
			 return false;
	   }
	   
	   /**
	    * Any lookup failure, such as the package not being installed, leaves verName null and
	    * gives false. Only a version beginning "V4.0.0" counts as old.
	    */
	   public static boolean isOldDevice(Context context){	  
		   String verName = null;  
	        try {  
	        	verName = context.getPackageManager()  
	                    .getPackageInfo(LSF_APK_DEVICE, PackageManager.GET_CONFIGURATIONS).versionName;
	        } catch (Exception e) {  
	        }  
	        return (verName != null && verName.startsWith("V4.0.0"));  
	   }
	   
	   /**
	    * Scans every installed package in turn and stops at the first exact name match. Returns
	    * false when none matches.
	    */
	   public boolean isPackageInstalled(Context context,String packageName){
		   boolean isExist = false;
			PackageManager pManager = context.getPackageManager();
		 	List<PackageInfo> pInfo = pManager.getInstalledPackages(0);
		 	Iterator<PackageInfo> iter = pInfo.iterator();
		 	 while(iter.hasNext()){

                 PackageInfo paknames = iter.next();
                 String   packagename         = paknames.packageName;
                 if(packagename.equals(packageName)){
                	 isExist = true;
                	 break;
                 }
		 	 }
		 
				return isExist;
		   
	   }
	   
	   @Override
	    public void onReceive(Context context, Intent intent) {
	    }
}
