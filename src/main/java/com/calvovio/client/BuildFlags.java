/*
 * Holds a compile-time debug flag, fixed here to true.
 */
package com.calvovio.client;

public final class BuildFlags {
	
	public static final boolean DEBUG_MODE = true;

}
