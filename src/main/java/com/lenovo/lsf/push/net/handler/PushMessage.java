/*
 * Plain holder of one message: the sid that picks the receiving app, and the body it gets.
 */
package com.lenovo.lsf.push.net.handler;

/**
 * One Message element of the poll reply.
 */
public class PushMessage {
    public String sid;
    public String body;
}
