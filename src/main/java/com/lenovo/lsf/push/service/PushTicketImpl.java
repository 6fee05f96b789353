/*
 * Keeps the app registry in sync with the ticket server. register and unregister edit the stored
 * rows, then either send a ticket request or tell PushService to start or stop everything.
 * updatePT sends only the entries older than a day. sendPTRequest builds the request URL, opens a
 * Netty connection directly or through the system HTTP proxy, and gives the channel to a
 * PTPipelineFactory pipeline that handles the reply. A wake lock tagged with this instance's
 * number is taken per request; this class releases it only when the URL is malformed or the
 * connection fails.
 */
package com.lenovo.lsf.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.net.pipeline.PTPipelineFactory;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

/**
 * 类PushTicketImpl 服务代理实现类，包括:注册推送、注销推送、更新 PushTicket
 * 
 */
public class PushTicketImpl extends PushDAONetAware implements IPushTicket {

	//请求 PushTicket 时所用 wakelock 名称的前缀
	public static final String PT_WAKE_LOCK = "PT_WAKE_LOCK";
	//缓存有效期默认为1天，86400000ms = 24h * 60min/h * 60s/min * 1000ms/s
	public static final int MAX_EXPIRED = 86400000;
	/**
	 * Suffix for the wake lock tag, set by the constructor from PushTicketFactory.
	 */
	private int instance_number = 1;
	private ClientBootstrap bootstrap;
	private ChannelFuture future;
	/**
	 * Both fields are overwritten by every sendPTRequest call.
	 */
	public String ptURI;
	public String ptHost;

	public PushTicketImpl(Context context, int instance_num) {
		super(context);
		this.instance_number = instance_num;
	}

	public String getPtURI() {
		return ptURI;
	}
	
	public void setPtURI(String uri) {
		ptURI = uri;
	}
	
	public String getPtHost(){
		return ptHost;
	}

	public void setPtHost(String host) {
		ptHost = host;
	}
	
	@Override
	public void register(String sid, String packageName, String callback) {
		// When the switch is off or there is no network, nothing is stored, and all push work is
		// asked to stop.
		if (isSwitchOn() && isNetAvailable()) {
			// 先删除已有的注册信息,防止重复注册
			if (sid != null) {
				this.deleteBySID(sid);
			} else if (packageName != null) {
				this.deleteByPackageName(packageName);
			}
			PushLog.log(context, LEVEL.INFO, "PushTicketImpl.register",
					"sid:" + sid + ",pkg:" + packageName);
			// Conditions are checked again after the delete, and the request goes out only if the
			// sid is not already stored.
			if (isNetAvailable() && !isExist(sid) && isSwitchOn()) {
				registerApp(context, sid, packageName, callback);
			} 
		} else {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_STOP_ALL);
			intent = PushIntentAware.awareIntent(context, intent);
			context.startService(intent);
		}
	}

	@Override
	public void unregister(String sid, String packageName) {
		if (sid != null) {
			this.deleteBySID(sid);
		} else if (packageName != null) {
			this.deleteByPackageName(packageName);
		}
		// Polling restarts only while some registration is left. Removing the last one, or having
		// the switch off or no network, stops everything.
		if (isSwitchOn() && isNetAvailable() && !isEmpty()) {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_START_ALL);
			intent = PushIntentAware.awareIntent(context, intent);
			context.startService(intent);
		} else {
			Intent intent = PushService.newIntent(context, PushService.ACTION_INTERNAL_STOP_ALL);
			intent = PushIntentAware.awareIntent(context, intent);
			context.startService(intent);
		}
	}

	@Override
	public void updatePT() {
		if (isSwitchOn() && isNetAvailable() && !isEmpty()) {
			// Sids are joined as "a,b,c" and sent in one request marked as not a new registration.
			ArrayList<String> outdatedSIDs = getOutdatedApps(MAX_EXPIRED);
			if (outdatedSIDs != null && !outdatedSIDs.isEmpty()) {
				String sids = formatSids(outdatedSIDs);
				sendPTRequest(sids, false);
			}
		}
	}

	void registerApp(Context context, String sid, String packageName, String callback) {
		saveRegInfo(sid, packageName, callback);
		sendPTRequest(sid, true);
	}

	public void sendPTRequest(String sid, boolean isRegisted) {
		// Tagged per instance, for example "PT_WAKE_LOCK-3".
		PushWakeLock.acquire(context, PT_WAKE_LOCK + "-" + instance_number, 30);
		ptURI = getPTRequestUrl(sid);
		URI uri = null;
		try {
			uri = new URI(ptURI);
		} catch (URISyntaxException e) {
			// A malformed request URL: no request, and the wake lock goes.
			e.printStackTrace();
			PushWakeLock.release(context, PT_WAKE_LOCK + "-" + instance_number);
			return;
		}
		// A URL without a scheme counts as http, and one without a host goes to "localhost". Only
		// http gets the default port 80; any other scheme with no explicit port keeps -1.
		String scheme = (uri.getScheme() == null) ? "http" : uri.getScheme();
		ptHost = (uri.getHost() == null) ? "localhost" : uri.getHost();
		int port = uri.getPort();
		if (port == -1) {
			if (scheme.equalsIgnoreCase("http")) {
				port = 80;
			}
		}
		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest",
				"init netty model !!!");
		// Every call builds a new bootstrap on a new cached thread pool, replacing the previous
		// bootstrap and future fields.
		bootstrap = new ClientBootstrap(new OioClientSocketChannelFactory(
				Executors.newCachedThreadPool()));
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("keepAlive", true);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("connectTimeoutMillis", 20000);
		bootstrap.setPipelineFactory(new PTPipelineFactory(context, this, 
				instance_number, sid, isRegisted));
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		// The system default proxy is used only when its host is non-empty and its port is
		// non-zero. The connection then goes to the proxy address, and ptHost and port are not
		// used.
		if (proxyHost != null && !"".equals(proxyHost) && proxyPort != 0) {
			InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, 
					proxyAddress);
			PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest",
					"connect to server through proxy, proxyHost: "
							+ proxyAddress.getHostName() + ",proxyPort:" + proxyAddress.getPort()
							+ " !!!");
			future = bootstrap.connect(proxy.address());
		} else {
			PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest",
					"connect to server directly !!!");
			future = bootstrap.connect(new InetSocketAddress(ptHost, port));
		}
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				// On failure the channel is closed and waited on before the wake lock is released.
				// On success the lock is left held here.
				if (!future.isSuccess()) {
					Channel channel = future.getChannel();
					channel.close();
					channel.getCloseFuture().awaitUninterruptibly();
					PushLog.log(context, LEVEL.INFO, "PushTicketImpl.sendPTRequest",
							"connect fail begin to release wake lock!!!");
					PushWakeLock.release(context, PT_WAKE_LOCK + "-" + instance_number);
				}

			}
		});
	}

	/**
	 * get push ticket request url <br>
	 * 
	 * @param sid
	 *            pushid
	 * @return pt request url
	 */
	String getPTRequestUrl(String sid) {
		PushLog.log(context, LEVEL.INFO,
				"PushTicketImpl.getPTRequestUrl", "begin to get server address !!!");
		String addr = getServerAddr("psb");
		PushLog.log(context, LEVEL.INFO,
				"PushTicketImpl.getPTRequestUrl", "begin to get st !!!");
		String st = getSt();
		StringBuilder sb = new StringBuilder();
		sb.append(addr);
		// The path has no leading slash, so the server address must end with one. Example:
		// "…/pushservice/2.0/gettickets?sid=a,b&lpsst=<st>".
		sb.append("pushservice/2.0/gettickets");
		sb.append("?");
		sb.append("sid=");
		sb.append(sid);
		sb.append("&");
		sb.append("lpsst=");
		sb.append(st);
		// the st token is masked in the log
		PushLog.log(context, LEVEL.INFO, "PushTicketImpl.getPTRequestUrl", 
				"url:" + sb.substring(0, sb.lastIndexOf("lpsst=") + "lpsst=".length()) + "***");
		return sb.toString();
	}

	void saveRegInfo(String sid, String packageName, String receiver) {
		ContentValues cv = new ContentValues();
		cv.put("sid", sid);
		cv.put("package", packageName);
		cv.put("receiver", receiver);
		// One "registry" row per call, holding sid, package and receiver.
		insert("registry", cv);
	}

	String formatSids(ArrayList<String> outdated) {
		StringBuilder builder = new StringBuilder();
		Iterator<String> iter = outdated.iterator();
		// Joins with commas and no trailing separator: ["a","b"] gives "a,b", and an empty list
		// gives "".
		while (iter.hasNext()) {
			builder.append(iter.next());
			if (iter.hasNext()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
}
