/*
 * Runs the push client as a sticky Android service that turns start intents into queued commands,
 * one at a time. getInstance builds a PushServiceImpl once and hands it to a single-thread
 * executor, where its run loop takes Command objects off a blocking queue and dispatches them to
 * the poll implementation. onStartCommand and binder clients feed that queue through
 * PushServiceImpl.onStartCommand. destroyEnable is shared between the STOP_ALL command and
 * onDestroy: only an ordered stop leaves the service down, and any other destroy asks for a
 * restart.
 */
package com.lenovo.lsf.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.util.PushWakeLock;
import com.lenovo.lsf.sdac.SDACManager;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 服务实现类，创建PushService实例，实现消息队列方式同步调用，接收客户端调用的服务接口命令,上下线、开关、心跳轮询、启动服务、停止服务
 * 
 */
public class PushService extends Service {

	public static final String PUSH_SERVICE_WAKE_LOCK = "PUSH_SERVICE_WAKE_LOCK";
	public static final String ACTION_LSF_INTENT = "com.lenovo.lsf.intent";
	/**
	 * All internal actions share this prefix, so each one is the public prefix followed by
	 * ".internal" and a suffix.
	 */
	public static final String ACTION_LSF_INTENT_INTERNAL = ACTION_LSF_INTENT + ".internal";
	public static final String ACTION_ON_LINE = ACTION_LSF_INTENT + ".ONLINE_SERVICE";
	public static final String ACTION_OFF_LINE = ACTION_LSF_INTENT + ".OFFLINE_SERVICE";
	public static final String ACTION_SWITCH_ON = ACTION_LSF_INTENT + ".SWITCH_ON_SERVICE";
	public static final String ACTION_SWITCH_OFF = ACTION_LSF_INTENT + ".SWITCH_OFF_SERVICE";
	public static final String ACTION_INTERNAL_POLL = ACTION_LSF_INTENT_INTERNAL + ".POLL_SERVICE";
	public static final String ACTION_INTERNAL_START_ALL = ACTION_LSF_INTENT_INTERNAL + ".START_ALL_SERVICE";
	public static final String ACTION_INTERNAL_STOP_ALL = ACTION_LSF_INTENT_INTERNAL + ".STOP_ALL_SERVICE";
	public static final String ACTION_INTERNAL_UDP_AVAILABLE = ACTION_LSF_INTENT_INTERNAL + ".UDP_AVAILABLE_SERVICE";
	public static final String ACTION_INTERNAL_UDP_UNAVAILABLE = ACTION_LSF_INTENT_INTERNAL + ".UDP_UNAVAILABLE_SERVICE";
	public static final String ACTION_INTERNAL_ALARM_TIMER = ACTION_LSF_INTENT_INTERNAL + ".ALARM_TIMER_SERVICE";
	public static final String ACTION_INTERNAL_DAY_POLL_FLAG_CLEAN = ACTION_LSF_INTENT_INTERNAL + ".DAY_POLL_FLAG_CLEAN";

	private PushServiceImpl pushServiceImpl;
	private ExecutorService executor;
	/**
	 * Set to true only by the STOP_ALL command, just before stopSelf, so that onDestroy can tell
	 * an ordered stop from an unexpected kill.
	 */
	private boolean destroyEnable = false;

	public boolean isDestroyEnable() {
		return destroyEnable;
	}

	public void setDestroyEnable(boolean destroyEnable) {
		this.destroyEnable = destroyEnable;
	}

	/**
	 * Lazily creates the impl, its command loop thread, the device version check and the daily
	 * alarm, exactly once per service instance. Later calls return the same impl and start nothing
	 * new. The alarm fires at the start time from SDACManager plus 5000 ms, and the log shows that
	 * moment.
	 */
	public PushServiceImpl getInstance() {
		if (pushServiceImpl == null) {
			pushServiceImpl = new PushServiceImpl(this);
			// The single thread means queued commands never overlap, and the loop runs until
			// onDestroy interrupts it.
			executor = Executors.newSingleThreadExecutor();
			executor.submit(pushServiceImpl);
			StatisticsDataImpl.getInstance().checkDeviceVer(this);
			long defaultDelay = 5000;//default is 5 seconds
			long zero_clock = SDACManager.getLsfStartTime(this);
			DayPollFlagCleanProxy.setDayPollFlagCleanAlarm(this, zero_clock,
					defaultDelay);
			PushLog.log(this, LEVEL.INFO, "PushService.getInstance()",
					"lsf start time :" + new Date(zero_clock + defaultDelay));
		}
		return pushServiceImpl;
	}

	/**
	 * When isSelfEqual matches, the intent names this class explicitly. Otherwise it carries only
	 * the action and is resolved by the intent system.
	 */
	public static Intent newIntent(Context context, String action) {
		return PushReceiverAware.isSelfEqual(context, "com.lenovo.lsf.device") ?
				new Intent(action, null, context, PushService.class) :
				new Intent(action);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return getInstance();
	}

	@Override
	public void onCreate() {
		PushLog.log(this, LEVEL.INFO, "PushService.onCreate",
				"push service instance has been created !!!");
		// Android calls onCreate before any onStartCommand, so pushServiceImpl is set by the time
		// onStartCommand uses the field directly.
		getInstance();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, is skipped, and START_STICKY is still returned.
		if(intent != null) {
			try {
				String action = intent.getAction();
				String invokerPackageName = intent.getStringExtra("packageName");
				String currentPackageName = getPackageName();
				// Intents whose "packageName" extra differs from this app's package, or is
				// missing, are dropped without logging.
				if (currentPackageName.equals(invokerPackageName)) {
					PushWakeLock.acquire(this, PUSH_SERVICE_WAKE_LOCK, 30);
					PushLog.log(this, LEVEL.INFO, "PushService.onStartCommand",
							"invokerPackageName:" + invokerPackageName + ",currentPackageName:"
									+ currentPackageName + ",action:" + action);
					// Stays -1 when there are no extras. If extras exist but lack "requestCode",
					// Bundle.getInt gives 0 instead.
					int requestCode = -1;
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						requestCode = bundle.getInt("requestCode");
					}
					// This only enqueues the command, so the wake lock released in finally covers
					// the hand-off and not the command's execution.
					pushServiceImpl.onStartCommand(action, requestCode);
				}
			} catch (Exception e) {
				PushLog.log(this, LEVEL.ERROR, "PushService.onStartCommand",
						"Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				PushWakeLock.release(this, PUSH_SERVICE_WAKE_LOCK);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts the loop thread, so commandQueue.take or the sleep throws
		// InterruptedException and run returns.
		executor.shutdownNow(); // ends this instance's command loop
		if (!isDestroyEnable()) {
			PushLog.log(this, LEVEL.INFO, "PushService.onDestroy",
					"unexpected destoryed, begin to restart !!!");
			// Restarts through the normal intent path, so the restart is a START_ALL command like
			// any other.
			Intent intent = PushService.newIntent(this, ACTION_INTERNAL_START_ALL);
			intent = PushIntentAware.awareIntent(this, intent);
			startService(intent);
		}
	}

	/**
	 * 内部类，实现推送服务的 ,命令请求队列处理，阻塞队列
	 * 
	 */
	public class PushServiceImpl extends IPushService.Stub implements Runnable {

		/**
		 * Back reference used for context calls, startService, stopSelf and the destroyEnable
		 * flag.
		 */
		PushService pushService;
		/**
		 * Unbounded, so offer always succeeds and commands run in arrival order.
		 */
		BlockingQueue<Command> commandQueue = new LinkedBlockingQueue<Command>();
		IPushMessage iPushMessagePoll;

		public PushServiceImpl(PushService pushService) {
			this.pushService = pushService;
			iPushMessagePoll = PushMessageFactory.getPushMessagePollImpl(pushService);
		}
		
		/**
		 * The only entry that goes through the queue. Binder calls to online, switchOn and the
		 * others run directly on the calling binder thread.
		 */
		@Override
		public synchronized void onStartCommand(String action,
				int requestCode) throws RemoteException {
			Command command = new Command(action, requestCode);
			PushLog.log(pushService, LEVEL.INFO,
				"PushServiceImpl.onStartCommand", "Add New Command" + "{" + "action:" + action + 
			    ",requestCode:" + requestCode + "}");
			commandQueue.offer(command);
		}

		@Override
		public void online() throws RemoteException {
			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.online();
		}

		@Override
		public void offline() throws RemoteException {
			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.offline();
		}

		/**
		 * Ordering: the switch flag is set first, then a ticket update is requested at once, and
		 * only then does polling restart with a fresh fail count.
		 */
		@Override
		public void switchOn() throws RemoteException {
			iPushMessagePoll.switchOn();
			Intent intent = TicketIntentService.newIntent(pushService, "com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
			intent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(intent);  //立即请求 PushTicket
			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.start();
		}

		@Override
		public void switchOff() throws RemoteException {
			iPushMessagePoll.switchOff();
			iPushMessagePoll.resetFailCount();
			// The stop is not done here. It is sent back as STOP_ALL, so it is queued and also
			// sets destroyEnable before stopSelf.
			Intent intent = PushService.newIntent(pushService, ACTION_INTERNAL_STOP_ALL);
			intent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(intent);
		}

		@Override
		public void poll() throws RemoteException {
			iPushMessagePoll.start();
		}

		@Override
		public void resetDayPollCount() throws RemoteException {
			iPushMessagePoll.resetDayPollCount();
		}
		
		@Override
		public void udpAvaliable() throws RemoteException {
			iPushMessagePoll.udpAvaliable();
		}

		@Override
		public void udpUnAvaliable() throws RemoteException {
			iPushMessagePoll.udpUnAvaliable();
		}

		@Override
		public void startAll() throws RemoteException {
			Intent intent = TicketIntentService.newIntent(pushService, "com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
			intent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(intent);
			iPushMessagePoll.start();
		}

		/**
		 * stopSelf leads to onDestroy. A restart is avoided only when destroyEnable was set
		 * beforehand, as doCommand does for STOP_ALL.
		 */
		@Override
		public void stopAll() throws RemoteException {
			iPushMessagePoll.stop();
			pushService.stopSelf();
		}
		
		@Override
		public void expire(int requestCode) throws RemoteException {
			iPushMessagePoll.expire(requestCode);
		}

		@Override
		public void run() {
			try {
				while (true) {
					Command command = commandQueue.take();
					String action = command.getAction();
					int requestCode = command.getRequestCode();
					PushLog.log(pushService, LEVEL.INFO,	
					    "PushServiceImpl.run", "Get Command From CommandQueue, Begin To Do Command" +
							"{" + "action:" + action + ",requestCode:" + requestCode + "} ");
					doCommand(command);
					// Leaves at least 500 ms between two commands, even when the queue is already
					// full.
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
			}
		}

		/**
		 * Unknown actions are ignored. A null action throws in equals and, like any exception from
		 * a handler, is logged here, so the loop keeps running.
		 */
		private void doCommand(Command command) {
			String action = command.getAction();
			int requestCode = command.getRequestCode();
			try {
				if (action.equals(PushService.ACTION_ON_LINE)) {
					online();
				} else if (action.equals(PushService.ACTION_OFF_LINE)) {
					offline();
				} else if (action.equals(PushService.ACTION_SWITCH_ON)) {
					switchOn();
				} else if (action.equals(PushService.ACTION_SWITCH_OFF)) {
					switchOff();
				} else if (action.equals(PushService.ACTION_INTERNAL_POLL)) {
					poll();
				} else if (action.equals(PushService.ACTION_INTERNAL_START_ALL)) {
					startAll();
				} else if (action.equals(PushService.ACTION_INTERNAL_STOP_ALL)) {
					// Must come before stopAll, because stopSelf may lead to onDestroy, which
					// reads this flag.
					setDestroyEnable(true);
					stopAll();
				} else if (action.equals(PushService.ACTION_INTERNAL_UDP_AVAILABLE)) {
					udpAvaliable();
				} else if (action.equals(PushService.ACTION_INTERNAL_UDP_UNAVAILABLE)) {
					udpUnAvaliable();
				} else if (action.equals(PushService.ACTION_INTERNAL_ALARM_TIMER)) {
					PushLog.log(pushService, LEVEL.INFO,
							"PushService.onStartCommand", "requestCode:" + requestCode);
					expire(requestCode); //过期
				} else if (action.equals(PushService.ACTION_INTERNAL_DAY_POLL_FLAG_CLEAN)) {
					resetDayPollCount();
				}
			} catch (Exception e) {
				PushLog.log(pushService, LEVEL.ERROR,
					"PushServiceImpl.doCommand", "Do Command" + "{" + "action:" + action+
					",requestCode:" + requestCode + "} Exception:" + e.getMessage());
			}
		}
	}

	/**
	 * 请求命令传输的载体类
	 */
	class Command {
		private String action;
		private int requestCode;

		/**
		 * Plain holder pairing an action with the requestCode it came with.
		 */
		public Command(String action, int requestCode) {
			this.action = action;
			this.requestCode = requestCode;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}
	}

}
