/*
 * Static lookup of a service's base address by service id, done by
 * ServerAddressManager.getServerAddress.
 */
package com.lenovo.lsf.lds;

import android.content.Context;

/**
 * Base address of a service, as ServerAddressManager finds it.
 */
public class PsServerInfo {

    public static String queryServerUrl(Context context, String serviceId) {
        return ServerAddressManager.getServerAddress(context, serviceId);
    }
}
