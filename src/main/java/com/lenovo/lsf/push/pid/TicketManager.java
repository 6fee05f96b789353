/*
 * Obtains a service ticket (ST) for one realm by first getting a ticket-granting ticket (TGT) with
 * the device pid and password, then exchanging it over HTTP. The ST is cached in the field and in
 * the store "ticketst." plus the realm. The TGT is shared by all realms in "tickettgt". getSt
 * serves a valid cached ST directly. Otherwise it reloads, requests and saves while holding a
 * class-wide lock, and always shuts down the "RequestTicket" HTTP client afterwards.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import org.apache.http.client.HttpClient;

public class TicketManager {
    private static final String TAG = "TicketManager";    
    private static final String KEY_REQUEST_TICKET = "RequestTicket";
    private static final String STORE_NAME_ST_PREFIX = "ticketst.";
    private static final String STORE_NAME_TGT = "tickettgt";
    /**
     * Static, so every TicketManager, for any realm, serializes its ticket requests and its
     * updates to the shared TGT store.
     */
    private static final Object lockRequest = new Object();
    Ticket st = null;
    Ticket tgt = null;
    Context context = null;
    String realm = null;
    String storeNameForST = null;
    public TicketManager(Context context, String realm) {
        this.context = context;
        this.realm = realm;
        // For realm "abc" the ST store is named "ticketst.abc".
        this.storeNameForST = STORE_NAME_ST_PREFIX+realm;
        this.st = Ticket.restore(context, storeNameForST);
        this.tgt = Ticket.restore(context,STORE_NAME_TGT);
    }

    /**
     * With force true, the cached and stored ST are ignored and a new one is requested. Returns
     * null when no ticket can be obtained.
     */
    public String getSt(boolean force) {
        String value = null;
        if (!force && st != null && !st.isExpired()) {
            value = st.getValue();
        } else {
            synchronized (lockRequest) {
                // The store is reread after taking the lock so that an ST saved by another thread
                // while this one waited is reused instead of requested again.
                st = Ticket.restore(context, storeNameForST);
                if(force || st == null || st.isExpired()) {
                    st = null; // only a new ticket is kept and returned
                    boolean success = false;
                    try {
                        HttpClient client = HttpClientManager.getHttpClient(KEY_REQUEST_TICKET);
                        getTgt(client, false);
                        if(tgt != null) {
                            GetSTHttpRequest request = new GetSTHttpRequest(client,tgt.getValue(), realm, context);
                            success = request.execute(true);
                            if(success){
                                st = request.getTicket();
                            }else{
                                 //failed then try again
                                if(!force){
                                    getTgt(client, true);
                                    getSt(true);
                                }
                            }
                        }
                        if(st != null){
                            st.save(context,storeNameForST);
                        }
                    } catch (RequestFailedException e) {
                        // Any request failure leaves no ST, so the caller gets null.
                        st = null;
                        Log.e(TAG, e.getMessage());
                    } finally {
                        HttpClientManager.shutdown(KEY_REQUEST_TICKET);
                    }             	
                }
            }
            if(st != null) {
                value = st.getValue();
            }
        }
        return value;
    }
	
    /**
     * Reloads the TGT from its store each time. A new one is requested only when forced, missing
     * or expired. If no pid is available, the restored value is kept, even if it is expired or
     * null. A failed request sets it to null.
     */
    private Ticket getTgt(HttpClient client, boolean force) throws RequestFailedException {
        tgt = Ticket.restore(context, STORE_NAME_TGT);
        if (force || tgt == null || tgt.isExpired()) {
            String pid = PidManager.getPid(context,client);
            String password = PidManager.getPassword(context);
            if (pid != null) {
                GetTgtHttpRequest request = new GetTgtHttpRequest(client, context, pid, password);
                boolean success = request.execute(true);
                if (success) {
                    tgt = request.getTicket();
                    if(tgt != null){  
                        tgt.save(context, STORE_NAME_TGT);
                    }
                }else{
                    tgt = null;
                }
            }
        }
        return tgt;
    }
}
