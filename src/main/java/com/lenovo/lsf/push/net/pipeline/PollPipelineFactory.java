/*
 * Builds a Netty pipeline for each poll channel: an idle timer first, then the HTTP client codec,
 * a general response handler, the poll handler and a message notification handler. The idle limit
 * is read from the poll object's tuning manager each time a pipeline is built. The timer can be
 * swapped through the setter, and only pipelines built afterwards use the new one.
 */
package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.net.handler.PollHandler;
import com.lenovo.lsf.push.service.PushMessagePollImpl;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.Timer;

public class PollPipelineFactory extends HttpClientPipelineFactory {
	private Context context;
	private Timer timer;
	private PushMessagePollImpl pushMessagePollImpl;

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public PollPipelineFactory(Context context, Timer timer,
			PushMessagePollImpl pushMessagePollImpl) {
		this.context = context;
		this.timer = timer;
		this.pushMessagePollImpl = pushMessagePollImpl;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		// Reader and writer limits of zero switch those checks off, leaving only the all-idle
		// limit of the tuned keep-alive plus ten. A keep-alive of 300 raises an idle event after
		// 310 units with neither a read nor a write. Placing it first lets it see all traffic on
		// the channel.
		pipeline.addLast(
				"poll_timeout",
				new IdleStateHandler(timer, 0, 0, pushMessagePollImpl
						.getTunningManager().getPollKeepAlive() + 10));
		pipeline.addLast("codec", new HttpClientCodec());
		pipeline.addLast("handler", new HttpResponseHandler(context));
		pipeline.addLast("poll", new PollHandler(context, pushMessagePollImpl));
		pipeline.addLast("poll_notification",
				new MessageNotificationHandler(context));
		return pipeline;
	}

}
