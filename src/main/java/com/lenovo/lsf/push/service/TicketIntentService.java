/*
 * Receives push ticket requests on an IntentService worker thread and hands each one to a
 * background task. newIntent builds the request: an explicit intent to this service when the
 * running app is the fixed device package, and an implicit action intent otherwise. onHandleIntent
 * drops requests whose packageName extra does not name this app. It then holds a wake lock and
 * dispatches register, unregister, package-removed or update requests to a fresh single-thread
 * executor. Update requests start at most once per calendar day, using a date string kept in
 * private shared preferences.
 */
package com.lenovo.lsf.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.service.task.RegisterTask;
import com.lenovo.lsf.push.service.task.UnRegisterTask;
import com.lenovo.lsf.push.service.task.UpdatePTTask;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TicketIntentService extends IntentService {
	
	public static final String ACTION_REGISTER = "com.lenovo.lsf.intent.REGISTER_SERVICE";
	
	public static final String ACTION_UNREGISTER = "com.lenovo.lsf.intent.UNREGISTER_SERVICE";
	
	public static final String ACTION_PACKAGE_REMOVED = "com.lenovo.lsf.intent.PACKAGE_REMOVED_SERVICE";
	
	public static final String ACTION_INTERNAL_UPDATE_PT = "com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE";
	
	/**
	 * Preference file and key that hold the last day, as a yyyy-MM-dd string, on which the update
	 * task was started; they are read and written only through the synchronized accessors below.
	 */
	private static final String PT_SHARE_PREFERENCES = "pt_share_preferences";
	
	private static final String LAST_UPDATE_PT_DATE_KEY = "last_update_pt_date_key";
	
	/**
	 * Tag for the wake lock held during onHandleIntent; the release in its finally block passes
	 * the same text as a literal rather than this constant.
	 */
	public static final String TICKET_INTENT_SERVICE_WAKE_LOCK = "TICKET_INTENT_SERVICE_WAKE_LOCK";
	
	public TicketIntentService() {
		//name: Used to name the worker thread, important only for debugging 说明只是用于调试打印
		super("CancelPTAlarmTask");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		PushLog.log(this,PushLog.LEVEL.INFO, "TicketIntentService.onCreate", "TicketIntentService instance has been created !!!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PushLog.log(this,PushLog.LEVEL.INFO, "TicketIntentService.onDestroy", "TicketIntentService instance has been destroyed !!!");
	}
	
    /**
     * Returns an explicit intent only when isSelfEqual reports that the context belongs to the
     * fixed device package; any other caller gets an implicit action intent, which the system
     * resolves. Callers must still add a packageName extra, because onHandleIntent ignores
     * requests in which that extra does not match the app.
     */
    public static Intent newIntent(Context context, String action) {
    	if(PushReceiverAware.isSelfEqual(context, "com.lenovo.lsf.device")) {
	        return new Intent(action, null, context, TicketIntentService.class);
    	}
    	else {
    		return new Intent(action);
    	}
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// IntentService can deliver a null intent, for example after the service is restarted, so
		// there is nothing to handle.
		if(intent == null) {
			return;
		}
		
		try{
			String action = intent.getAction();
			String invokerPackageName = intent.getStringExtra("packageName");
			String currentPackageName = getPackageName();
			
			// A missing packageName extra also fails this test, because equals(null) is false, so
			// such requests are dropped before any dispatch.
			if(!currentPackageName.equals(invokerPackageName)) {
				//only handle requests sent on behalf of this package
				return;
			}
			PushLog.log(this,PushLog.LEVEL.INFO, "TicketIntentService.onHandleIntent", "invokerPackageName:" + invokerPackageName +",currentPackageName:" + currentPackageName + ",action:" + action);
			//hold a wake lock while the request is dispatched; released in finally
			PushWakeLock.acquire(this,TICKET_INTENT_SERVICE_WAKE_LOCK,30);
			// Each branch reads its own extras and silently skips the request when a required one
			// is null; an action that matches no branch does nothing.
			if(action.equals(ACTION_REGISTER)) {
				String sid = intent.getStringExtra("sid");
				String pkg = intent.getStringExtra("pkg");
				String receiver = intent.getStringExtra("receiver");
				// Registration needs both sid and pkg; receiver may be null and is passed on as
				// is.
				if(sid != null && pkg != null) {
					register(sid,pkg,receiver);
				}
			}
			else if(action.equals(ACTION_UNREGISTER)) {
				String sid = intent.getStringExtra("sid");
				if(sid != null) {
					unregister(sid);
				}
			}
			else if(action.equals(ACTION_PACKAGE_REMOVED)) {
				String pkg = intent.getStringExtra("pkg");
				if(pkg!= null) {
					packageRemoved(pkg);
				}
			}
			else if(action.equals(ACTION_INTERNAL_UPDATE_PT)) {
				updatePT();
			}
		}
		catch(Exception e) {
			PushLog.log(this,PushLog.LEVEL.ERROR, "TicketIntentService.onHandleIntent", "Exception:" + e.getMessage());			
		}
		finally {
			PushWakeLock.release(this,"TICKET_INTENT_SERVICE_WAKE_LOCK");
		}
	}
	
	/**
	 * Each call creates its own single-thread executor, submits one task and calls shutdown, which
	 * lets that task finish before the thread ends. The method returns without waiting, so
	 * onHandleIntent and its wake lock can finish before the task does.
	 */
	public void register(String sid, String pkgName, String receiver) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new RegisterTask(this,sid,pkgName,receiver));
		executor.shutdown();
	}
	
	public void unregister(String sid) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// UnRegisterTask gets the sid with a null package; packageRemoved uses the opposite shape,
		// a null sid with the package.
		executor.execute(new UnRegisterTask(this,sid,null));
		executor.shutdown();
	}
	
	/**
	 * If the stored date equals today's yyyy-MM-dd string, the call is logged and discarded. On
	 * the first run the stored value is empty, so it never matches and the task starts. The date
	 * is saved right after the task is submitted, not after it completes, so a failing task is not
	 * started again until the next day.
	 */
	public void updatePT() {
		Date date = new Date(System.currentTimeMillis());
		// The formatter uses the default time zone, so the day boundary follows local time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = format.format(date);
		String lastDate = this.getLastUpdatePTDate();
		if(!lastDate.equals(currentDate)) {
			PushLog.log(this,PushLog.LEVEL.INFO, "TicketIntentService.updatePT", "currentDate:" + currentDate + ",lastDate:" + lastDate + " begin to start Update PT Task !!!");			
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new UpdatePTTask(this));
			executor.shutdown();
			this.setLastUpdatePTDate(currentDate);
		}
		else {
			PushLog.log(this,PushLog.LEVEL.INFO, "TicketIntentService.updatePT", "currentDate:" + currentDate + ",lastDate:" + lastDate + " same day, discard updatePT invoke !!!");			
		}
	}
	
	public void packageRemoved(String pkg) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new UnRegisterTask(this,null,pkg));
		executor.shutdown();
	}
	
	/**
	 * Returns an empty string when no date has been saved yet, which updatePT treats as a
	 * different day.
	 */
	public synchronized String getLastUpdatePTDate() {
		SharedPreferences preference = getSharedPreferences(PT_SHARE_PREFERENCES,MODE_PRIVATE);
		return preference.getString(LAST_UPDATE_PT_DATE_KEY,"");
	}
	
	/**
	 * commit writes synchronously; both accessors are synchronized on this instance, so a read and
	 * a write on it do not interleave.
	 */
	public synchronized void setLastUpdatePTDate(String currentUpdatePTDate) {
		SharedPreferences preference = getSharedPreferences(PT_SHARE_PREFERENCES,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(LAST_UPDATE_PT_DATE_KEY, currentUpdatePTDate);
		editor.commit();
	}
}
