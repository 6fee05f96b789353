/*
 * Permission name strings for the push service's message and receive permissions, kept as
 * constants.
 */
package com.lenovo.lenovomain;

/** Constants for permission */
public final class Manifest {
	public static final class permission {

		public static final String MESSAGE = "com.lenovo.lsf.device.permission.MESSAGE";
		public static final String RECEIVE = "com.lenovo.lsf.device.permission.RECEIVE";

	}
}
