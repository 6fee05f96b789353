/*
 * Pairs a service's base addresses with their TimeToLive. Both are stored in a named private
 * SharedPreferences file, one address per line, so they can be restored later.
 */
package com.lenovo.lsf.lds;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.common.TimeToLive;

import java.util.ArrayList;
import java.util.List;

/**
 * The base addresses of a service as the LDS gave them, with their lifetime; kept in the
 * preferences of the given name.
 */
public class ServerAddress {
    private static final String KEY_ADDRESSES = "addresses";

    private List<String> addresses;
    private TimeToLive ttl;

    public ServerAddress(List<String> addresses, TimeToLive ttl) {
        this.addresses = addresses;
        this.ttl = ttl;
    }

    public boolean isExpired() {
        // Without a lifetime, the addresses always count as expired.
        return ttl == null || ttl.isExpired();
    }

    public List<String> getAddresses() {
        // Returns the held list itself, not a copy.
        return addresses;
    }

    public String[] getAddress() {
        return addresses.toArray(new String[addresses.size()]);
    }

    public void save(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        for (String address : addresses) {
            sb.append(address).append('\n');
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // Clearing first removes an old lifetime, so saving without one restores as expired.
        editor.clear();
        editor.putString(KEY_ADDRESSES, sb.toString());
        if (ttl != null) {
            ttl.save(editor);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static ServerAddress restore(Context context, String name) {
        SharedPreferences share = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String text = share.getString(KEY_ADDRESSES, null);
        if (text == null) {
            // Returns null when nothing was saved under this name.
            return null;
        }
        List<String> addresses = new ArrayList<String>();
        for (String address : text.split("\n")) {
            // Skips the empty piece after the last newline, so a saved empty list restores as
            // empty.
            if (address.length() > 0) {
                addresses.add(address);
            }
        }
        return new ServerAddress(addresses, TimeToLive.restore(share));
    }
}
