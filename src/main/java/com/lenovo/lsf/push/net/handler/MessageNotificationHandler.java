/*
 * Turns a poll reply arriving in the Netty pipeline into one broadcast per message, sent to the
 * package that registered the message's sid. messageReceived looks up each package through a DAO
 * built once per event, logs every sid with its package, and skips messages whose sid has no
 * registered package. Other events are not passed on to later handlers, because the override never
 * calls ctx.sendUpstream.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

import java.util.ArrayList;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Delivers each polled message to the app registered for its sid: a broadcast whose action is
 * the sid, with the message in the extra "body".
 */
public class MessageNotificationHandler extends SimpleChannelUpstreamHandler {

    /**
     * Used both to open the registry DAO and to send the broadcasts and logs.
     */
    private Context context;

    public MessageNotificationHandler(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Only the poll reply carries messages; any other event stops here.
        if (e instanceof PollNotificationEvent) {
            ArrayList<PushMessage> messages = ((PollNotificationEvent) e).getPushMsgs();
            // One DAO is built per event and shared by all messages of that batch.
            PushDAOImpl dao = new PushDAOImpl(context);
            for (PushMessage msg : messages) {
                String packageName = dao.getPackageBySID(msg.sid);
                PushLog.log(context, LEVEL.INFO, "MessageNotificationHandler.messageReceived",
                        "sid:" + msg.sid + ", package:" + packageName);
                // An unregistered sid is only logged, so its message is dropped, not kept for
                // later.
                if (packageName == null) {
                    continue;
                }
                // The sid becomes the action, so the receiver can filter on its own sid, and
                // setPackage limits the broadcast to that one package.
                Intent intent = new Intent(msg.sid);
                intent.setPackage(packageName);
                intent.putExtra("body", msg.body);
                // Lets the broadcast reach packages in the stopped state, such as apps not
                // launched since install.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(intent);
            }
        }
    }
}
