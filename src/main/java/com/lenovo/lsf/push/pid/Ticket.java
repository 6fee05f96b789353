/*
 * Holds one authentication ticket (realm, name, value and an optional TimeToLive). The ticket is
 * built from a server XML reply by parse, and kept in a named SharedPreferences store through save
 * and restore. parse fills only the fields it finds inside a TicketInfo element. restore treats a
 * stored Name as the sign that a ticket exists. Expiry is decided entirely by the TimeToLive, so a
 * ticket without one never counts as expired.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lsf.common.TimeToLive;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A ticket data structure
 * 
 */
public class Ticket {
    /**
     * These keys are used both as XML child element names, matched ignoring case, and as
     * SharedPreferences keys.
     */
    private static final String KEY_TTL = "TTL";
    private static final String KEY_VALUE = "Value";
    private static final String KEY_NAME = "Name";
    private static final String KEY_REALM = "Realm"; 
    private static final String TAG = "Ticket";
    private String name = null;
    private String value = null;
    private TimeToLive ttl = null;
    private String realm = null;

    /**
     * Instances come only from parse and restore.
     */
    private Ticket() {
    }
    public void setTtl(TimeToLive ttl) {
        this.ttl = ttl;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setRealm(String realm) {
        this.realm = realm;
    }
    public boolean isExpired() {
        // With no TTL parsed or restored, the ticket never expires.
        return (ttl!=null ?ttl.isExpired():false);
    }

    /**
     * Always returns a Ticket, never null. Parser errors are logged and whatever fields were read
     * before the error are kept.
     */
    public static Ticket parse(String xml) {
        Ticket ticket = new Ticket();
        Reader reader = new StringReader(xml);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;eventType = parser
                    .next()) {
                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Inside TicketInfo, this loop reads child elements until the matching end
                    // tag. Unknown children are stepped over one event at a time.
                    if (parser.getName().equalsIgnoreCase("TicketInfo")) {
                        do {
                            // The check runs before next(), so the closing TicketInfo tag is seen
                            // on the pass after it is reached. On the first pass the event is
                            // still the opening tag, so the check fails.
                            if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("TicketInfo")) {
                                break;
                            }
                            eventType = parser.next();
                            if (eventType == XmlPullParser.START_TAG) {
                                if (parser.getName().equalsIgnoreCase(KEY_REALM)) {
                                    // nextText() leaves the parser on this child's end tag. That
                                    // tag is not TicketInfo, so the loop continues.
                                    ticket.setRealm(parser.nextText());
                                } else if (parser.getName().equalsIgnoreCase(KEY_NAME)) {
                                    ticket.setName(parser.nextText());
                                } else if (parser.getName().equalsIgnoreCase(KEY_VALUE)) {
                                    ticket.setValue(parser.nextText());
                                } else if (parser.getName().equalsIgnoreCase(KEY_TTL)) {
                                    // The TTL text must be a decimal integer. A
                                    // NumberFormatException is not caught by the handlers below,
                                    // so it propagates to the caller.
                                    ticket.setTtl(new TimeToLive(Integer.parseInt(parser.nextText())));
                                }
                            }
                        } while (true);
                    }
                }
                }
            }

        } catch (XmlPullParserException e) {
            Log.e(TAG, "Failed to parse:" + xml);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ticket;
    }
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public TimeToLive getTTL() {
        return ttl;
    }

    public String getRealm() {
        return realm;
    }
    public void save(Context context, String storeName) {
        SharedPreferences share = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // clear() removes every key in the store first, so no field from an earlier ticket
        // survives when a field here is null.
        editor.clear();
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_VALUE, value);
        editor.putString(KEY_REALM, realm);
        if (ttl != null) {
            // The TTL writes its own keys into the same editor, so they are committed together
            // with the other fields.
            ttl.save(editor);
        }
        editor.commit();
    }
    public static Ticket restore(Context context, String storeName) {
        // Returns null when no Name was saved. Otherwise it rebuilds the ticket, with "" for
        // missing string fields.
        Ticket ticket = null;
        SharedPreferences share = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String name = share.getString(KEY_NAME, null);
        if (name != null) {
            ticket = new Ticket();
            ticket.setName(share.getString(KEY_NAME, ""));
            ticket.setValue(share.getString(KEY_VALUE, ""));
            ticket.setRealm(share.getString(KEY_REALM, ""));
            ticket.setTtl(TimeToLive.restore(share));
        }
        return ticket;
    }
    public String toString() {
        // Null fields print as "null", for example "r:n=null:null".
        return realm + ":" + name + "=" + value + ":" + ((ttl!=null)?ttl.toString():"null");
    }
}
