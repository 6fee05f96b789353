/*
 * Plain holder of one ticket entry; every field, the expiry included, is kept as a string.
 */
package com.lenovo.lsf.push.net.handler;

/**
 * One Ticket element of the gettickets reply.
 */
public class Ticket {
    public String sid;
    public String expired;
    public String value;
    public String error;
}
