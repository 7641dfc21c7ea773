/*
 * Holds the permission string constant for the JPUSH_MESSAGE permission.
 */
package com.telvolio.webapp.ke;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.telvolio.kmqeafd.permission.JPUSH_MESSAGE";
	}
}
