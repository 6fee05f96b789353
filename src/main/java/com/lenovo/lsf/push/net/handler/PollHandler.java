/*
 * Runs one long-poll HTTP exchange over a Netty channel for the push service. On connect it posts
 * a poll request built from the stored ack, the day's poll count and statistics XML. A 200 reply
 * is parsed into push messages, which go upstream as a PollNotificationEvent; the handler then
 * either polls again on the same channel or stops the service. Errors, idle timeouts and
 * unexpected closes all funnel into rePoll, which closes the channel once and schedules a delayed
 * retry alarm until more than five failures have been counted.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushMessagePollImpl;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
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

public class PollHandler extends IdleStateAwareChannelHandler {
    private Context context;
    private PushMessagePollImpl pushMessagePollImpl;
    /**
     * SharedPreferences file and key that hold the last RepID from the server, sent back as the
     * ack query parameter on the next request.
     */
    private final String SP_NAME = "lsf_sp";
    private final String KEY_ACK = "ack";
    private static final int ERROR_NOT_OCCURRED = 0;
    private static final int ERROR_OCCURRED = 1;
    /**
     * One-shot gate for rePoll. Nothing here resets it, so each handler instance closes its
     * channel and schedules a retry at most once.
     */
    private final AtomicInteger errorOccurred = new AtomicInteger(ERROR_NOT_OCCURRED);

    public PollHandler(final Context context, final PushMessagePollImpl pushMessagePollImpl) {
        super();
        // The cast makes a PushService the required argument; any other Context throws
        // ClassCastException here.
        this.context = (PushService) context;
        this.pushMessagePollImpl = pushMessagePollImpl;
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) {
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelConnected", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        final HttpRequest request = getHttpRequest();
        ctx.getChannel().write(request);
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelConnected", "send poll request complete !!!");
    }

    @Override
    public void channelClosed(final ChannelHandlerContext ctx, final ChannelStateEvent e) {
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelClosed", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelClosed", "channel closed !!!");
        if (pushMessagePollImpl.isPollRunning()) {
            PushLog.log(context, LEVEL.INFO, "PollHandler.channelClosed",
                    "unexpected channel closed, begin to repoll !!!");
            // The close that rePoll itself triggers clears pollRunning before closing, so it does
            // not come back through this branch. With a fail count of 2 the delay is (2+1)*10000 =
            // 30000 ms.
            rePoll(ctx, true, ((pushMessagePollImpl.getPollFailCount() + 1) * 10000));
        }
    }

    @Override
    public void writeComplete(final ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
        PushLog.log(context, LEVEL.INFO, "PollHandler.writeComplete", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        PushLog.log(context, LEVEL.INFO, "PollHandler.writeComplete",
                "write poll request complete begin to release wake lock!!!");
        // Releases the wake lock held while the request was being written, whether it was taken
        // before connecting or before a repeat poll below.
        PushWakeLock.release(context, "POLL_WAKE_LOCK");
    }

    @Override
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e) throws Exception {
        PushLog.log(context, LEVEL.INFO, "PollHandler.messageReceived", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        if (e.getMessage() instanceof HttpResponse) {
            final HttpResponse response = (HttpResponse) e.getMessage();
            if (response.getStatus().getCode() != 200) {
                // server timeout
                if (response.getStatus().getCode() == 504) {
                    // A 504 means the server held the poll until it timed out, so it is not
                    // counted as a failure and the retry waits a fixed 9 minutes.
                    rePoll(ctx, false, 9 * 60000);// 9mins
                } else if (response.getStatus().getCode() == 401) {
                    // Marks the service ticket for renewal so the next poll authenticates again;
                    // the reply still counts as a failure.
                    PushTicketImpl.needToUpdateST = true;// need to get new st
                    rePoll(ctx, true, ((pushMessagePollImpl.getPollFailCount() + 1) * 10000));
                } else {
                    rePoll(ctx, true, ((pushMessagePollImpl.getPollFailCount() + 1) * 10000));
                }
            } else {
                // A good reply clears the failure run, so later retry delays start again at 10 s.
                pushMessagePollImpl.resetFailCount();// reset fail count
                // Once this is above zero, getHttpRequest stops asking for the short single poll.
                pushMessagePollImpl.setDayPollCount(pushMessagePollImpl.getDayPollCount() + 1);// increase day poll count
                final String content = response.getContent().toString(CharsetUtil.UTF_8);
                final ArrayList<PushMessage> messages = parseMessage(content);
                // add stat data
                StatisticsDataImpl.getInstance().postDevice(context);
                // Only a non-empty batch goes to later handlers; an empty reply instead lengthens
                // the keep-alive the next poll asks for.
                if (!messages.isEmpty()) {
                    final PollNotificationEvent event = new PollNotificationEvent(ctx.getChannel(), response, ctx
                            .getChannel().getRemoteAddress());
                    event.setPushMsgs(messages);
                    ctx.sendUpstream(event);
                } else {
                    pushMessagePollImpl.getTunningManager().increasePollKeepAliveInterval(context, ctx,
                            pushMessagePollImpl.getTimerFactory());
                }
                final PushDAOImpl dao = new PushDAOImpl(context);
                final boolean registrationIsEmpty = dao.isEmpty();
                // Polling goes on only in continuous mode and while at least one registration is
                // stored; otherwise the whole service is told to stop.
                if (pushMessagePollImpl.isOneTime() == false && registrationIsEmpty == false) {
                    PushLog.log(context, LEVEL.INFO, "PollHandler.messageReceived",
                            "continue mode, begin to repoll !!!");
                    // repoll
                    PushWakeLock.acquire(context, "POLL_WAKE_LOCK", 30);
                    final HttpRequest request = getHttpRequest();
                    // Reuses the open keep-alive channel rather than reconnecting.
                    ctx.getChannel().write(request);
                } else {
                    if (pushMessagePollImpl.isOneTime() == true) {
                        PushLog.log(context, LEVEL.INFO, "PollHandler.messageReceived",
                                "onetime mode, begin to close channel !!!");
                    }
                    if (registrationIsEmpty == true) {
                        PushLog.log(context, LEVEL.INFO, "PollHandler.messageReceived",
                                "registration is null,day one poll mode, begin to close channel !!!");
                    }
                    Intent i = PushService.newIntent(context, "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
                    i = PushIntentAware.awareIntent(context, i);
                    context.startService(i);
                }
            }
        }
    }

    @Override
    public void channelIdle(final ChannelHandlerContext ctx, final IdleStateEvent e) throws Exception {
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelIdle", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        PushLog.log(context, LEVEL.INFO, "PollHandler.channelIdle", "IdleStateEvent:" + e.getState().name());
        // Going idle means the requested keep-alive was too long for the link, so it is shortened
        // before the retry, which is not counted as a failure.
        pushMessagePollImpl.getTunningManager().decreasePollKeepAliveInterval(context, ctx);
        rePoll(ctx, false, ((pushMessagePollImpl.getPollFailCount() + 1) * 10000));
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent e) throws Exception {
        PushLog.log(context, LEVEL.INFO, "PollHandler.exceptionCaught", "Process ID:" + android.os.Process.myPid()
                + ",Thread ID:" + android.os.Process.myTid());
        PushLog.log(context, LEVEL.INFO, "PollHandler.exceptionCaught", "Exception:" + e.getCause().getMessage());
        e.getCause().printStackTrace();
        // Released here because a failed write may never reach writeComplete.
        PushWakeLock.release(context, "POLL_WAKE_LOCK");
        rePoll(ctx, true, ((pushMessagePollImpl.getPollFailCount() + 1) * 10000));
    }

    /**
     * Builds the poll POST. The ack defaults to "0" when none is stored and becomes "R1:0" when
     * the stored value is empty. The first poll of the day asks for min=0&max=5&singlepoll=true;
     * later polls send min=540 and the tuned keep-alive as max.
     */
    public HttpRequest getHttpRequest() {
        String ack = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_ACK, "0");
        if (ack == null || "".equals(ack))
            ack = "R1:0";
        String url = pushMessagePollImpl.getPollURI() + "&ack=" + ack;

        // first poll of the day
        if (pushMessagePollImpl.getDayPollCount() == 0) {
            url = url + "&min=0&max=5&singlepoll=true";
        } else {
            url = url + "&min=" + 9 * 60 + "&max="
                    + pushMessagePollImpl.getTunningManager().getPollKeepAlive();
        }
        PushLog.log(context, LEVEL.INFO, "PushMessagePollImpl.getHttpRequest", "url is:" + url);
        final HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, url);
        request.setHeader(HttpHeaders.Names.HOST, pushMessagePollImpl.getPollHost());
        request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.KEEP_ALIVE);
        final String body = StatisticsDataImpl.getInstance().getStatDataXML(context);
        PushLog.log(context, LEVEL.INFO, "PushMessagePollImpl.getHttpRequest", "body:" + body);
        // Uses the platform default charset, which is UTF-8 on Android; Content-Length below is
        // set from this byte count, not from the string length.
        final byte[] bytes = body.getBytes();

        final ChannelBuffer buffer = ChannelBuffers.buffer(bytes.length);
        buffer.writeBytes(bytes);

        request.setContent(buffer);
        PushLog.log(context, LEVEL.INFO, "PushMessagePollImpl.getHttpRequest", "buffer size:" + bytes.length + "buffer:"
                + buffer);
        request.setHeader(HttpHeaders.Names.CONTENT_TYPE, "application/x-www-form-urlencoded");
        request.setHeader(HttpHeaders.Names.CONTENT_LENGTH, bytes.length);
        return request;
    }

    /**
     * Only the first call on this handler acts; later ones are logged and dropped, so a close,
     * exception and error reply arriving together cause one retry. The delay is computed by the
     * caller before the count is raised here: fail count 0 gives 10 s, after which the count
     * becomes 1.
     */
    public synchronized void rePoll(final ChannelHandlerContext ctx, boolean needAddFailCount, long retryDelay) {
        if (errorOccurred.compareAndSet(ERROR_NOT_OCCURRED, ERROR_OCCURRED)) {
            if (needAddFailCount) {
                pushMessagePollImpl.setPollFailCount(pushMessagePollImpl.getPollFailCount() + 1);
                // increase fail count
                PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll", "now fail count is "
                        + pushMessagePollImpl.getPollFailCount() + ", max fail count is 5 !!!");
            }
            pushMessagePollImpl.getTimerFactory().destroyAlarmManagerTimer(context);
            // Cleared before closing so that channelClosed sees the close as expected and does not
            // try to repoll.
            pushMessagePollImpl.setPollRunning(false);
            final Channel channel = ctx.getChannel();
            channel.close();
            // Waits for the close to finish before scheduling, so the retry never overlaps this
            // connection.
            channel.getCloseFuture().awaitUninterruptibly();
            // Counts 1 to 5 still retry; the sixth counted failure stops all services.
            if (pushMessagePollImpl.getPollFailCount() <= 5) {
                PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll", "poll fail and begin to retry , retryDelay: "
                        + retryDelay / (1000) + "s !!!");
                pushMessagePollImpl.getDelayProxy().setPollRetryAlarm(context, retryDelay);
            } else {
                Intent i = PushService.newIntent(context, "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
                i = PushIntentAware.awareIntent(context, i);
                context.startService(i);
            }
        } else {
            PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll",
                    "error has been occurred, discard new repoll request !!!");
        }
    }

    /**
     * Walks the reply XML with a pull parser. Each Message tag opens a new PushMessage, and SID
     * and Body fill the one opened last. For example,
     * <Message><SID>a</SID><Body>b</Body></Message> yields one message with sid a and body b. A
     * RepID anywhere is saved as the next ack.
     */
    public ArrayList<PushMessage> parseMessage(String contentString) {

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(contentString.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }

        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
        XmlPullParser parser = null;
        int eventType = 0;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parser = parserFactory.newPullParser();
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        PushMessage msg = null;
        String sid = null;
        String body = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = null;

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("RepID")) {
                        String ack = null;
                        try {
                            ack = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        PushLog.log(context, LEVEL.INFO, "PollHandler.parseMessage", "new_ack:" + ack);
                        SharedPreferences preference = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                        // save the new ack received
                        preference.edit().putString(KEY_ACK, ack).commit();
                    } else if (tagName.equals("Message")) {
                        msg = new PushMessage();
                        messages.add(msg);
                    } else if (tagName.equals("SID")) {
                        try {
                            sid = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        msg.sid = sid;
                    } else if (tagName.equals("Body")) {
                        try {
                            body = parser.nextText();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        msg.body = body;
                    }
                    break;
            }
            try {
                // Skips the events that are not start tags; nextText above has already moved past
                // the text it read.
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT; // a parse error ends the reply
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
        return messages;
    }

}
