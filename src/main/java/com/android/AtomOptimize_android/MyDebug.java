/*
 * Global switches that turn debug output on or off, both off by default.
 */
package com.android.AtomOptimize_android;

public class MyDebug 
{
	public static boolean debug	= false;
	public static boolean err		= false;
}
