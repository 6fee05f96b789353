/*
 * Logs the status and chunked flag of each response head, then lets HttpChunkAggregator join its
 * chunks into one response for the next handler.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpResponse;

/**
 * Sits after the HTTP codec and passes each response on whole: a chunked reply, or one larger
 * than the codec's chunk size, is joined into one HttpResponse with its content.
 */
public class HttpResponseHandler extends HttpChunkAggregator {

    /**
     * Aggregated content over 1 MiB makes the aggregator raise TooLongFrameException.
     */
    private static final int MAX_CONTENT_LENGTH = 1024 * 1024;

    private Context context;

    public HttpResponseHandler(Context context) {
        super(MAX_CONTENT_LENGTH);
        this.context = context;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Chunks arrive as HttpChunk messages and pass on without logging; only the head is
        // logged.
        if (e.getMessage() instanceof HttpResponse) {
            HttpResponse response = (HttpResponse) e.getMessage();
            PushLog.log(context, LEVEL.INFO, "HttpResponseHandler.messageReceived",
                    "status:" + response.getStatus() + ", chunked:" + response.isChunked());
        }
        super.messageReceived(ctx, e);
    }
}
