/*
 * An upstream Netty message event that carries the original HTTP response together with the ticket
 * list parsed from it. PTHandler uses it to pass those tickets to PTNotificationHandler in the
 * same pipeline.
 */
package com.lenovo.lsf.push.net.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.UpstreamMessageEvent;

class PTNotificationMessageEvent extends UpstreamMessageEvent {

    private ArrayList<Ticket> tickets;
    private String error_content;

    public PTNotificationMessageEvent(Channel channel, Object message,
            SocketAddress remoteAddress) {
        super(channel, message, remoteAddress);
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        // The list is stored by reference, and PTNotificationHandler clears it after use.
        this.tickets = tickets;
    }

    ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public void setErrorConent(String content) {
        this.error_content = content;
    }

    public String getErrorContent() {
        return this.error_content;
    }
}
