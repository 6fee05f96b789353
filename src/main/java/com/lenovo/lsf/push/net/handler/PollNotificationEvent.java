/*
 * Upstream Netty event that carries the HTTP poll response as its message and the parsed push
 * messages, attached through setPushMsgs, for later pipeline handlers.
 */
package com.lenovo.lsf.push.net.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.UpstreamMessageEvent;

class PollNotificationEvent extends UpstreamMessageEvent {
	private ArrayList<PushMessage> pushMsgs;

	public PollNotificationEvent(Channel channel, Object message, SocketAddress remoteAddress) {
		super(channel, message, remoteAddress);
	}

	public void setPushMsgs(ArrayList<PushMessage> msg) {
		pushMsgs = msg;
	}

	ArrayList<PushMessage> getPushMsgs() {
		return pushMsgs;
	}
}
