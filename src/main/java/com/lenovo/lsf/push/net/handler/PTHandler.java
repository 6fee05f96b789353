/*
 * Fetches push tickets over HTTP as a Netty channel handler. When the channel connects, it writes
 * a GET request built from the URI and host that PushTicketImpl supplies, and it releases the
 * per-instance wake lock once that write completes. A 200 response body is parsed as XML into
 * Ticket objects, which go upstream inside a PTNotificationMessageEvent; any other status sets the
 * shared PushTicketImpl.needToUpdateST flag. Receiving a response, going idle and catching an
 * exception each close the channel and wait for the close to finish.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.util.CharsetUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PTHandler extends IdleStateAwareChannelHandler {

    private Context context;
    /**
     * Suffix of the wake lock tag released by this handler: for example, 3 gives "PT_WAKE_LOCK-3".
     */
    private int instance_number = 0;
    /**
     * Source of the request URI and the Host header used by getHttpRequest.
     */
    private PushTicketImpl pushTicketImpl;

    public PTHandler(Context context, int instance_number,
            PushTicketImpl pushTicketImpl) {
        super();
        this.context = context;
        this.instance_number = instance_number;
        this.pushTicketImpl = pushTicketImpl;
    }

    /**
     * The request is written as soon as the connection is up, so no separate send call is needed
     * before a response can arrive.
     */
    @Override
    public void channelConnected(ChannelHandlerContext ctx,
            ChannelStateEvent e) {
        HttpRequest request = getHttpRequest();
        ctx.getChannel().write(request);
    }

    /**
     * Releasing here means the lock covers only connecting and sending, and the response is
     * awaited without it.
     */
    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e)
            throws Exception {
        PushLog.log(context, PushLog.LEVEL.INFO, "PTHandler.writeComplete",
                "write pt request complete begin to release wake lock!!!");
        PushWakeLock
                .release(context, "PT_WAKE_LOCK-" + instance_number);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {

        // The channel is closed before the message is inspected, so the connection is torn down
        // whatever the status or body turns out to be.
        cancelRequest(ctx);

        // Messages that are not HTTP responses are dropped after the close with no further action.
        if (e.getMessage() instanceof HttpResponse) {
            HttpResponse response = (HttpResponse) e.getMessage();
            if (response.getStatus().getCode() == 200) {

                String content = response.getContent().toString(
                        CharsetUtil.UTF_8);

                if (content != null) {

                    // An empty list is still forwarded, and PTNotificationHandler then reports
                    // every requested sid as failed.
                    ArrayList<Ticket> tickets = parseTickets(content);

                    // The event reuses the channel, the original HttpResponse and the remote
                    // address, and the parsed tickets are attached to it separately.
                    PTNotificationMessageEvent pTNotificationMessageEvent = new PTNotificationMessageEvent(
                            ctx.getChannel(), e.getMessage(), ctx.getChannel()
                                    .getRemoteAddress());
                    pTNotificationMessageEvent.setTickets(tickets);
                    // This hands the event to the next upstream handler in the pipeline, which is
                    // where PTNotificationHandler consumes the tickets.
                    ctx.sendUpstream(pTNotificationMessageEvent);

                }

            } else {// response error code != 200
                    // st may have failed, request an st update
                PushLog.log(context, PushLog.LEVEL.INFO,
                        "PTHandler.messageReceived",
                        "response error code:" + response.getStatus().getCode()
                                + " try to update st .");
                // The flag is static, so it is shared by every instance, and any non-200 code such
                // as 401 or 500 sets it; this class never clears it.
                PushTicketImpl.needToUpdateST = true;

            }
        }// Message is HttpResponse end
    }

    /**
     * Called with the IdleStateEvent produced by an IdleStateHandler earlier in the pipeline, so a
     * stalled request gives up its wake lock and its channel.
     */
    @Override
    public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e)
            throws Exception {
        PushLog.log(context, PushLog.LEVEL.INFO, "PTHandler.channelIdle",
                "IdleStateEvent:" + e.getState().name());
        PushWakeLock
                .release(context, "PT_WAKE_LOCK-" + instance_number);
        cancelRequest(ctx);
        PushWakeLock
                .release(context, "PT_WAKE_LOCK-" + instance_number);
    }

    /**
     * The lock is released before the close, so a failure at any stage (connect, write or read)
     * still frees it.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
            throws Exception {
        PushLog.log(context, PushLog.LEVEL.INFO,
                "PTHandler.exceptionCaught",
                "Exception:" + e.getCause().getMessage());
        PushWakeLock
                .release(context, "PT_WAKE_LOCK-" + instance_number);

        e.getCause().printStackTrace();
        cancelRequest(ctx);
    }

    /**
     * Blocks until the close completes, ignoring interrupts, so callers return only after the
     * channel is fully shut.
     */
    public void cancelRequest(ChannelHandlerContext ctx) {
        Channel channel = ctx.getChannel();
        channel.close();
        channel.getCloseFuture().awaitUninterruptibly();
    }

    /**
     * Host is required by HTTP/1.1, and "Connection: close" asks the server to end the connection
     * after one response, matching the one request per connection used here.
     */
    public HttpRequest getHttpRequest() {
        HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1,
                HttpMethod.GET, pushTicketImpl.getPtURI());
        request.setHeader(HttpHeaders.Names.HOST, pushTicketImpl.getPtHost());
        request.setHeader(HttpHeaders.Names.CONNECTION,
                HttpHeaders.Values.CLOSE);
        return request;
    }

    /**
     * Pull-parses the body: each start tag named Ticket (in any letter case) creates a new Ticket
     * and appends it at once, and later SID, Expired, Value and Error tags fill in the most recent
     * one. For example, "<Tickets><Ticket><SID>a</SID><Value>v</Value></Ticket></Tickets>" yields
     * one ticket with sid "a" and value "v", while expired and error stay null. Unknown tags are
     * ignored, and a field whose text fails to read is left null.
     */
    public ArrayList<Ticket> parseTickets(String contentString) {
        // The string is re-encoded as UTF-8 to match the encoding passed to setInput below.
        InputStream is = new ByteArrayInputStream(contentString.getBytes(CharsetUtil.UTF_8));

        ArrayList<Ticket> tickets = new ArrayList<Ticket>();
        Ticket ticket = null;

        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        int eventType = 0;
        try {

            factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name without a prefix, so "ns:SID"
            // still matches "SID".
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if (tagName.equalsIgnoreCase("Ticket")) {
                        ticket = new Ticket();
                        tickets.add(ticket);
                    }
                    if (tagName.equalsIgnoreCase("SID")) {
                        String sid = null;
                        try {
                            // nextText reads up to the matching end tag and leaves the parser
                            // there, so the next() at the bottom of the loop moves past the whole
                            // element.
                            sid = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ticket.sid = sid;
                    }
                    if (tagName.equalsIgnoreCase("Expired")) {
                        String expired = null;
                        try {
                            expired = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ticket.expired = expired;
                    }
                    if (tagName.equalsIgnoreCase("Value")) {
                        String value = null;
                        try {
                            value = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ticket.value = value;
                    }
                    if (tagName.equalsIgnoreCase("Error")) {
                        String error = null;
                        try {
                            error = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ticket.error = error;
                    }
                    break;
            }
            try {
                // A parse error while advancing is printed and ends the loop, keeping the
                // tickets read so far.
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return tickets;
    }

}
