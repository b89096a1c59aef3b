/*
 * Holds the app-specific permission name used for JPush message delivery.
 */
package com.calvovio.client;

public final class Permissions {
	
	public static final class JPushPermissions {
		
		public static final String MESSAGE_PERMISSION = "com.calvovio.client.permission.JPUSH_MESSAGE";
		
	}

}
