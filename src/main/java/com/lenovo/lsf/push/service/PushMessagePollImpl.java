/*
 * Keeps one long-poll push connection open through Netty, with a gate in front of it. start
 * checks, in order, the SDAC registration setting and start time, the push switch, the network,
 * and the empty flag against today's poll count, and calls poll only while no poll is running.
 * poll builds a fresh bootstrap and pipeline, works out host and port from the poll URL, and hands
 * off to connect, which connects on a worker thread. isPollRunning, channelFuture and the timer
 * factory's current timer are shared by poll, connect, stop and expire. Each path that tears a
 * poll down clears the flag, so a later start can poll again.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.net.pipeline.PollPipelineFactory;
import com.lenovo.lsf.push.util.PushWakeLock;
import com.lenovo.lsf.sdac.SDACManager;

import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;
import org.jboss.netty.util.AlarmManagerTimer;
import org.jboss.netty.util.AlarmManagerTimerFactory;

public class PushMessagePollImpl extends PushDAONetAware implements
	IPushMessage {
    
    /**
     * Tag of the wake lock taken in poll; in this class it is released only when the URL cannot be
     * parsed or the connect fails.
     */
    public static final String POLL_WAKE_LOCK = "POLL_WAKE_LOCK";

    public static final int MAX_POLL_FAIL_COUNT = 5;

    public static final int INIT_POLL_FAIL_COUNT = 0;

    public static final String PUSH_SWITCH_KEY = "lsf_device_push_switch";

    public static final int PUSH_SWITCH_OFF = 0;

    public static final int PUSH_SWITCH_ON = 1;

    /**
     * Key of the persisted day poll count inside the DAY_POLL_COUNT_SHARE_PREFERENCES file.
     */
    private static final String DAY_POLL_COUNT = "day_poll_count";

    private static final String SP_NAME = "lsf_sp";

    private static final String KEY_ACK = "ack";

    private static final String DAY_POLL_COUNT_SHARE_PREFERENCES = "day_poll_count_share_preferences";

    /**
     * Recorded at the end of every start that passes the gates, even when no new poll begins; in
     * this class the values are only logged.
     */
    private String lastNetType = "";

    private String lastIPAddress = "";

    /**
     * Volatile because the connect listener clears it on a Netty thread while start and stop read
     * it on the caller's thread.
     */
    private volatile boolean isPollRunning = false;

    /**
     * Set by udpAvaliable and cleared by udpUnAvaliable.
     */
    private boolean oneTime = false;

    /**
     * Set back to zero by resetFailCount, which also cancels any pending retry alarm.
     */
    private int pollFailCount = 0;

    /**
     * pollURI, pollHost and pollPort are all recomputed on each poll; connect reads host and port
     * for a direct connection.
     */
    private String pollURI;

    private String pollHost;

    private int pollPort;

    private ClientBootstrap bootstrap;

    /**
     * Assigned inside connect's worker thread, then read by stop and expire to close the open
     * channel.
     */
    private ChannelFuture channelFuture;

    private Context context;

    private PushMessagePollDelayRetryProxy delayProxy;

    private PushPollIntervalTunningManager tunningManager;

    private AlarmManagerTimerFactory timerFactory;

    /**
     * Loads the saved keep-alive interval as soon as the object is built, so the tuning manager
     * starts from the last persisted value.
     */
    public PushMessagePollImpl(Context context) {

	super(context);

	this.context = context;
	this.delayProxy = new PushMessagePollDelayRetryProxy();
	this.tunningManager = new PushPollIntervalTunningManager();
	this.timerFactory = new AlarmManagerTimerFactory();

	tunningManager.initPollKeepAlive(context);

    }

    public String getPollURI() {

	return pollURI;
    }

    public void setPollURI(String pollURI) {

	this.pollURI = pollURI;
    }

    public String getPollHost() {

	return pollHost;
    }

    public void setPollHost(String pollHost) {

	this.pollHost = pollHost;
    }

    public boolean isPollRunning() {

	return isPollRunning;
    }

    public void setPollRunning(boolean isPollRunning) {

	this.isPollRunning = isPollRunning;
    }

    public boolean isOneTime() {

	return oneTime;
    }

    public void setOneTime(boolean oneTime) {

	this.oneTime = oneTime;
    }

    public int getPollFailCount() {

	return pollFailCount;
    }

    public void setPollFailCount(int pollFailCount) {

	this.pollFailCount = pollFailCount;
    }

    /**
     * Opens the preferences on each call, so the value survives restarts; a count never written
     * reads as 0.
     */
    public synchronized long getDayPollCount() {

	SharedPreferences sp = context.getSharedPreferences(
		DAY_POLL_COUNT_SHARE_PREFERENCES, Context.MODE_PRIVATE);
	return sp.getLong(DAY_POLL_COUNT, 0);
    }

    /**
     * commit writes synchronously, so a getDayPollCount right after this already sees the new
     * value.
     */
    public synchronized void setDayPollCount(long dayPollCount) {

	SharedPreferences sp = context.getSharedPreferences(
		DAY_POLL_COUNT_SHARE_PREFERENCES, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sp.edit();
	editor.putLong(DAY_POLL_COUNT, dayPollCount);
	editor.commit();
    }

    public PushMessagePollDelayRetryProxy getDelayProxy() {

	return delayProxy;
    }

    public void setDelayProxy(PushMessagePollDelayRetryProxy delayProxy) {

	this.delayProxy = delayProxy;
    }

    public PushPollIntervalTunningManager getTunningManager() {

	return tunningManager;
    }

    public void setTunningManager(PushPollIntervalTunningManager tunningManager) {

	this.tunningManager = tunningManager;
    }

    public AlarmManagerTimerFactory getTimerFactory() {

	return timerFactory;
    }

    public void setTimerFactory(AlarmManagerTimerFactory timerFactory) {

	this.timerFactory = timerFactory;
    }

    @Override
    public void resetDayPollCount() {

	setDayPollCount(0);
    }

    @Override
    public void resetFailCount() {

	pollFailCount = 0;
	// cancel pending poll retry alarm
	delayProxy.cancelPollRetryAlarm(context);
    }

    /**
     * Returns quietly whenever a gate fails; a poll starts only when every gate passes and no poll
     * is running.
     */
    @Override
    public void start() {

	// SDAC add
    	boolean isEnableSDAC = SDACManager.isEnableSDAC(context);
		if(isEnableSDAC){
    		PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start", "SDAC isEnableSDAC:" + isEnableSDAC);
			// A missing "sdac" setting throws, the catch leaves 0, and 0 counts as not registered.
			int isRegistered = 0;
			try{
				isRegistered = Settings.System.getInt(context.getContentResolver(), "sdac");
			} catch (Settings.SettingNotFoundException e) {
			}
			
			PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start", "SDAC isRegistered:" + (isRegistered == 1));
			
			// The return value of getSt is discarded here; the method returns without polling.
			if(isRegistered != 1){
				getSt();
				return ;
			}
    	
			long lsfStartTime = SDACManager.getLsfStartTime(context);
			Date date = new Date(lsfStartTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String lsfStartTimeStr = df.format(date);
			PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start", "LsfStartTime:" + lsfStartTimeStr);
			// A start time still in the future blocks polling until a later start call.
			if(System.currentTimeMillis() < lsfStartTime){
    			return ;
    		}	
		}

	boolean emptyFlag = isEmpty();
	long dayPollCount = getDayPollCount();
	PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start", "emptyFlag:" + emptyFlag + " dayPollCount:" + dayPollCount);
	if (!isSwitchOn() || !isNetAvailable()) {
	    return;
	}

	// Example: emptyFlag true and dayPollCount 3 skip the poll; emptyFlag true with count 0 lets
	// it go on.
	if (emptyFlag && dayPollCount > 0) {
	    return;
	}

	String currentNetType = getNetType();
	String currentIPAddress = getIpAddress();

	PushLog.log(context,
		PushLog.LEVEL.INFO,
		"PushMessagePollImpl.start",
		"before start status: "
			+ (isPollRunning() ? "running" : "stop"));
	PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start",
		"lastNetType:" + lastNetType + ", currentNetType:"
			+ currentNetType);
	PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.start",
		"lastIPAddress:" + lastIPAddress + ", currentIPAddress:"
			+ currentIPAddress);

	// This check stops a repeated start, such as one from online, from opening a second connection
	// while one is running.
	if (!isPollRunning()) {
	    poll();
	}

	lastNetType = currentNetType;
	lastIPAddress = currentIPAddress;

	PushLog.log(context,
		PushLog.LEVEL.INFO,
		"PushMessagePollImpl.start",
		"after start status: "
			+ (isPollRunning() ? "running" : "stop"));

    }

    /**
     * The retry alarm is cancelled every time, but the timer and channel are torn down only while
     * a poll is running.
     */
    @Override
    public void stop() {

	delayProxy.cancelPollRetryAlarm(context);

	PushLog.log(context,
		PushLog.LEVEL.INFO,
		"PushMessagePollImpl.stop",
		"before stop poll status: "
			+ (isPollRunning() ? "running" : "stop"));

	if (isPollRunning()) {
	    timerFactory.destroyAlarmManagerTimer(context);
	    setPollRunning(false);
	    if (channelFuture != null) {
		Channel channel = channelFuture.getChannel();
		if (channel != null) {
		    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.stop", "channel has been closed by future !!!");
		    channel.close();
		    // Blocks until the channel is fully closed, so a start that follows cannot overlap the
		    // old connection.
		    channel.getCloseFuture().awaitUninterruptibly();// 释放资源
		}
	    }
	}

	PushLog.log(context,
		PushLog.LEVEL.INFO,
		"PushMessagePollImpl.stop",
		"after stop poll status: "
			+ (isPollRunning() ? "running" : "stop"));

    }

    @Override
    public void online() {

	start();
    }

    @Override
    public void offline() {

	stop();
    }

    /**
     * The running flag is set first, so a start arriving during setup will not begin a second
     * poll.
     */
    public void poll() {

	setPollRunning(true);

	// acquire wake lock when init pipeline and poll
	PushWakeLock.acquire(context, POLL_WAKE_LOCK, 30);

	PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.sendPollRequest", "init netty model !!!");

	// Each poll gets its own thread pool and bootstrap; the OIO factory uses blocking sockets on
	// those threads.
	ExecutorService boss = Executors.newCachedThreadPool();
	bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(boss));
	bootstrap.setOption("tcpNoDelay", true);
	bootstrap.setOption("keepAlive", true);
	bootstrap.setOption("reuseAddress", true);
	bootstrap.setOption("connectTimeoutMillis", 20000);

	// The pipeline gets a newly made alarm timer and this instance, and it works with both once
	// the channel is up.
	bootstrap.setPipelineFactory(new PollPipelineFactory(context, timerFactory.getNewAlarmManagerTimer(context), this));

	// Blocks until the worker thread has built the URL; the result is null only if building it
	// threw.
	pollURI = getPollRequestUrl();
	URI uri = null;

	try {
	    uri = new URI(pollURI);
	} catch (Exception e1) {
	    // No poll URL, or a malformed one: undone as a failed connect is.
	    e1.printStackTrace();
	    timerFactory.destroyAlarmManagerTimer(context);
	    setPollRunning(false);
	    PushWakeLock.release(context, POLL_WAKE_LOCK);
	    return;
	}

	String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
	pollHost = uri.getHost() == null ? "localhost" : uri.getHost();
	pollPort = uri.getPort();
	if (pollPort == -1) {
	    if (scheme.equalsIgnoreCase("http")) {
		pollPort = 80;
	    } else if (scheme.equalsIgnoreCase("https")) {
		pollPort = 443;
	    }
	}

	connect();

    }

    /**
     * Waits only until bootstrap.connect has been issued, not until the connection is made; a
     * later failure is handled by the listener.
     */
    void connect() {

	ExecutorService execute = Executors.newSingleThreadExecutor();
	Future<ChannelFuture> future = execute
		.submit(new Callable<ChannelFuture>() {

		    @Override
		    public ChannelFuture call() throws Exception {

			String proxyAddress = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();

			// The HTTP proxy is used only when both its host and a nonzero port are set; the
			// socket then connects to the proxy's own address, not to pollHost.
			if (proxyAddress != null && !"".equals(proxyAddress)
				&& proxyPort != 0) {//connect through proxy

			    InetSocketAddress proxyAddr = new InetSocketAddress(proxyAddress,proxyPort);
			    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddr);

			    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.connect", "connect to server through proxy, proxyHost: " + proxyAddr.getHostName()
					    + ",proxyPort:" + proxyAddr.getPort() + " !!!");
			    
			    channelFuture = bootstrap.connect(proxy.address());

			} else {//connect directly

			    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.connect", "connect to server directly !!!");

			    channelFuture = bootstrap.connect(new InetSocketAddress(pollHost, pollPort));
			}

			// On failure this undoes what poll set up: it destroys the timer, clears the running
			// flag, closes the channel and releases the wake lock.
			channelFuture.addListener(new ChannelFutureListener() {

			    @Override
			    public void operationComplete(ChannelFuture future) throws Exception {

				if (!future.isSuccess()) {
				    timerFactory.destroyAlarmManagerTimer(context);
				    setPollRunning(false);
				    if (future != null) {
					Channel channel = future.getChannel();
					if (channel != null) {
					    channel.close();
					    channel.getCloseFuture().awaitUninterruptibly();// 释放资源
					}
				    }

				    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.sendPollRequest",
					    "connect fail begin to release wake lock!!!");
				    PushWakeLock.release(context, POLL_WAKE_LOCK);
				}

			    }
			});
			return channelFuture;
		    }
		});

	try {
	    future.get();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	execute.shutdown();

    }

    @Override
    public void udpAvaliable() {

	this.oneTime = true;
    }

    @Override
    public void udpUnAvaliable() {

	this.oneTime = false;
    }

    /**
     * Builds the URL on a single-thread executor and waits for it; an exception inside the
     * callable is printed and yields null.
     */
    private String getPollRequestUrl() {

	String url = null;

	ExecutorService execute = Executors.newSingleThreadExecutor();
	Future<String> future = execute.submit(new Callable<String>() {
	    public String call() throws Exception {

		String url = null;
		String st = null;
		url = getServerAddr("psb");
		if (url == null) {
		    PushLog.log(context, PushLog.LEVEL.INFO,
			    "PushMessagePollImpl.getPollRequestUrl",
			    "get server address failed");
		} else {
		    PushLog.log(context, PushLog.LEVEL.INFO,
			    "PushMessagePollImpl.getPollRequestUrl", "url:"
				    + url);
		}

		st = getSt();
		if (st == null) {
		    PushLog.log(context, PushLog.LEVEL.INFO,
			    "PushMessagePollImpl.getPollRequestUrl",
			    "get st failed");
		} else {
		    PushLog.log(context, PushLog.LEVEL.INFO,
			    "PushMessagePollImpl.getPollRequestUrl",
			    "get st success");
		}

		StringBuilder command = new StringBuilder(url == null ? ""
			: url);
		command.append("pushservice/2.1/poll");

		command.append("?");

		command.append("lpsst=");
		command.append(String.valueOf(st));

		// the token value is masked in the log
		PushLog.log(context, PushLog.LEVEL.INFO,
			"PushMessagePollImpl.getPollRequestUrl",
			"command line is:" + command.substring(0, command.indexOf("lpsst=")) + "lpsst=***");

		return command.toString();
	    }
	});
	try {
	    url = future.get();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	execute.shutdown();

	return url;
    }

    /**
     * A live timer gets the mark. No timer means the service instance was recreated, so the
     * channel is closed and every push service is restarted through an intent.
     */
    @Override
    public void expire(int mark) {

	AlarmManagerTimer timer = timerFactory.getAlarmManagerTimer(context);
	if (timer != null) {
	    timer.expire(mark);
	} else {
	    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollImpl.expire()", "push service instance has been recreated, restart polling !!!");
	    // Cleared before the restart intent, so the start it triggers is free to begin a new poll.
	    setPollRunning(false);
	    if (channelFuture != null) {
		Channel channel = channelFuture.getChannel();
		if (channel != null) {
		    channel.close();
		    channel.getCloseFuture().awaitUninterruptibly();
		}
	    }

	    // restart all push services
	    Intent i = PushService
		    .newIntent(
			    context,
			    "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
	    i = PushIntentAware.awareIntent(context, i);
	    context.startService(i);
	}
    }

    /**
     * switchOn and switchOff only persist the switch; isSwitchOn reads it back in start.
     */
    @Override
    public void switchOn() {

	setSwitch(context, true);
    }

    @Override
    public void switchOff() {

	setSwitch(context, false);
    }

}
