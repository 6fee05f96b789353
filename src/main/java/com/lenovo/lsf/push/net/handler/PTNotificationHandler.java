/*
 * Takes ticket events from upstream and tells each owning app the outcome by broadcast. For each
 * ticket, the app's package and receiver action are looked up by sid. A ticket with a non-empty
 * error gets a fail broadcast, while one with sid, expired and value all present is saved to the
 * registry and gets a success broadcast; any other ticket is skipped silently. An empty ticket
 * list turns every sid in the comma-separated sids string into a fail broadcast with error
 * "UNKNOWN".
 */
package com.lenovo.lsf.push.net.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import java.util.ArrayList;
import java.util.Iterator;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class PTNotificationHandler extends SimpleChannelUpstreamHandler {

    private Context context;
    /**
     * Comma-separated sids of the request, used only when no tickets come back: "a,b" produces two
     * fail broadcasts.
     */
    private String sids = null;
    /**
     * When true, each saved ticket also triggers a start or stop of all push services.
     */
    private boolean isRegistration;

    public PTNotificationHandler(Context context, String sids,
            boolean isRegistration) {
        super();
        this.context = context;
        this.sids = sids;
        this.isRegistration = isRegistration;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        // Other events stop here: this override neither handles them nor passes them further
        // upstream.
        if (e instanceof PTNotificationMessageEvent) {
            PTNotificationMessageEvent pTNotificationMessageEvent = (PTNotificationMessageEvent) e;
            ArrayList<Ticket> tickets = pTNotificationMessageEvent.getTickets();
            notifyPushApp(pTNotificationMessageEvent, context, tickets);
        }
    }

    private void notifyPushApp(PTNotificationMessageEvent e, Context ctx,
            ArrayList<Ticket> tickets) {

        PushDAOImpl dao = new PushDAOImpl(context);

        if (!tickets.isEmpty()) {

            Iterator<Ticket> it = tickets.iterator();
            while (it.hasNext()) {

                Ticket t = it.next();
                // The lookup comes before the error check so that fail broadcasts are addressed to
                // the right app as well.
                String packageName = dao.getPackageBySID(t.sid);
                String receiver = dao.getReceiverBySID(t.sid);
                // The error is checked first, so a ticket carrying both an error and a value is
                // reported as failed and is not saved.
                if (t.error != null && !t.error.equals("")) {
                    sendFailNotificationWithReceiver(ctx, t, packageName,
                            receiver);
                    continue;
                }
                if (t.sid == null || t.expired == null || t.value == null) {
                    continue;
                }
                savePT(ctx, t, packageName, receiver, isRegistration);
                sendSuccessNotificationWithReceiver(ctx, t, packageName,
                        receiver);

            }
            // The list is the same object held by the event, so clearing it leaves the event empty
            // after this handler.
            tickets.clear();

        } else {
            // no tickets returned: report every requested sid as failed
            if (sids != null) {
                // For example, "a,b" splits into "a" and "b", and each becomes a Ticket with error
                // "UNKNOWN".
                String[] sidArray = sids.split(",");
                if (sidArray != null) {
                    for (int i = 0; i < sidArray.length; i++) {
                        Ticket ticket = new Ticket();
                        ticket.sid = sidArray[i];
                        ticket.error = "UNKNOWN";
                        String packageName = dao
                                .getPackageBySID(ticket.sid);
                        String receiver = dao.getReceiverBySID(ticket.sid);
                        sendFailNotificationWithReceiver(ctx, ticket,
                                packageName, receiver);
                    }
                }
            }
        }
    }

    /**
     * Writes the ticket to the registry table, updating the row when isExist finds the sid and
     * inserting one otherwise. For registrations it then starts the services if the registry is
     * non-empty and stops them if it is empty.
     */
    private void savePT(Context ctx, Ticket t, String packageName,
            String receiver, boolean isRegistration) {
        ContentValues cv = new ContentValues();
        cv.put("sid", t.sid);
        cv.put("package", packageName);
        cv.put("receiver", receiver);
        cv.put("expired", t.expired);
        cv.put("pt", t.value);

        PushDAOImpl dao = new PushDAOImpl(ctx);
        if (!dao.isExist(t.sid)) {

            dao.insert("registry", cv);
        } else {
            dao.update("registry", cv);
        }
        if (isRegistration) {
            if (dao.isEmpty()) {
                Intent i = PushService.newIntent(context,
                        "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
                i = PushIntentAware.awareIntent(context, i);
                context.startService(i);
            } else {
                Intent i = PushService.newIntent(context,
                        "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
                i = PushIntentAware.awareIntent(context, i);
                context.startService(i);
            }
        }
    }

    public static void clearUpdateAlarm(Context ctx) {
    }

    private void sendSuccessNotificationWithReceiver(Context ctx, Ticket t,
            String packageName, String receiver) {
        PushLog.log(context, PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "receiver:" + receiver);
        PushLog.log(context, PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "category:" + packageName);
        PushLog.log(
                context,
                PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "com.lenovo.lsf.device.permission.MESSAGE");
        // The receiver action and the package category together pick the app's receiver, and
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach an app even when it is in the
        // stopped state.
        Intent intent = new Intent(receiver);
        intent.addCategory(packageName);
        intent.putExtra("result", "success");
        intent.putExtra("expired", t.expired);
        intent.putExtra("push_ticket", t.value);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Only receivers holding this fixed permission get the success broadcast.
        context.sendOrderedBroadcast(intent,
                "com.lenovo.lsf.device.permission.MESSAGE");
    }

    private void sendFailNotificationWithReceiver(Context ctx, Ticket t,
            String packageName, String receiver) {
        PushLog.log(context, PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "receiver:" + receiver);
        PushLog.log(context, PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "category:" + packageName);
        PushLog.log(
                context,
                PushLog.LEVEL.INFO,
                "PTNotificationHandler.sendSuccessNotificationWithReceiver",
                "com.lenovo.lsf.device.permission.MESSAGE");
        Intent intent = new Intent(receiver);
        intent.addCategory(packageName);
        intent.putExtra("result", "fail");
        intent.putExtra("error_code", t.error);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // The required permission is built from the package name: "com.example.app" needs
        // "com.example.app.permission.MESSAGE".
        context.sendOrderedBroadcast(intent, packageName
                + ".permission.MESSAGE");
    }
}
