/*
 * Callback given its own Timeout, for cancellation checks, and an Android Context.
 */
package org.jboss.netty.util;

import android.content.Context;

/**
 * Work run when its Timeout expires.
 */
public interface TimerTask {

    void run(Timeout timeout, Context ctx) throws Exception;
}
