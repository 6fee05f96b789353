/*
 * Ticket operations: registering or unregistering a sid for a package, and updating the PT.
 */
package com.lenovo.lsf.push.service;

public interface IPushTicket {

	public void register(String sid, String packageName, String callback);

	public void unregister(String sid, String packageName);

	public void updatePT();
}
