/*
 * Builds a fresh Netty pipeline for each new channel, stacking the HTTP client codec, a general
 * response handler, the ticket handler and a notification handler in that order. Upstream data
 * therefore reaches the codec first, so each later handler sees decoded HTTP objects. The values
 * passed to the constructor are stored and handed to new handler instances on every getPipeline
 * call.
 */
package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.PTHandler;
import com.lenovo.lsf.push.net.handler.PTNotificationHandler;
import com.lenovo.lsf.push.service.PushTicketImpl;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;

public class PTPipelineFactory extends HttpClientPipelineFactory {
	private Context context;
	private PushTicketImpl pushTicketImpl;
	private String sid;
	private boolean isRegistration;
	private int instance_number;

	public PTPipelineFactory(Context context,PushTicketImpl pushTicketImpl, int instance_number,
			String sid, boolean isRegistration) {
		this.context = context;
		this.sid = sid;
		this.instance_number = instance_number;
		this.isRegistration = isRegistration;
		this.pushTicketImpl = pushTicketImpl;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		// Every call creates new handler objects, so two channels built by this factory hold
		// separate handler instances.
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("codec", new HttpClientCodec());
		pipeline.addLast("handler", new HttpResponseHandler(context));
		pipeline.addLast("pt", new PTHandler(context, instance_number,pushTicketImpl));
		pipeline.addLast("pt_notification", new PTNotificationHandler(context,
				sid, isRegistration));
		return pipeline;
	}
}
