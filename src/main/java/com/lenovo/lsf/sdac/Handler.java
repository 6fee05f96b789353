/*
 * Chain-of-responsibility link: each handler can pass the request on to the successor it was
 * given.
 */
package com.lenovo.lsf.sdac;

/**
 * A link of the registration chain: handles the request, then hands it to its successor.
 */
public interface Handler {
	public void handleRequest();

	public void setSuccessor(Handler successor);

	public Handler getSuccessor();
}
