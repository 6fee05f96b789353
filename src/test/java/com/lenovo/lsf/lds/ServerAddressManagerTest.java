/*
 * Checks ServerAddressManager against the server PushTestBase starts. A repeated lookup for a
 * service is answered from the cache, and each new service costs one request to the root path.
 */
package com.lenovo.lsf.lds;

import static org.junit.Assert.assertEquals;

import com.lenovo.lsf.push.service.PushTestBase;

import org.junit.Test;

public class ServerAddressManagerTest extends PushTestBase {

	/** The LDS answer is used and kept per service; a service it does not know gets the code's default. */
	@Test
	public void ldsAnswerCachedPerServiceElseDefault() throws Exception {
		assertEquals("http://uss.appserver.example/", ServerAddressManager.getServerAddress(app, "uss"));
		assertEquals("http://uss.appserver.example/", ServerAddressManager.getServerAddress(app, "uss"));
		assertEquals("http://psb.appserver.example/", ServerAddressManager.getServerAddress(app, "psb"));
		// Three lookups produced two requests, because the repeated uss lookup made none.
		assertEquals(2, push.requests("/").size());
		assertEquals("https://pay.appserver.example/", ServerAddressManager.getServerAddress(app, "pay"));
		assertEquals(3, push.requests("/").size());
	}
}
