/*
 * Base Netty client pipeline factory whose own getPipeline builds nothing and returns null,
 * leaving subclasses to assemble real pipelines.
 */
package com.lenovo.lsf.push.net.pipeline;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;

public class HttpClientPipelineFactory implements ChannelPipelineFactory {
	
	public HttpClientPipelineFactory(){
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		
		return null;
	}

}
