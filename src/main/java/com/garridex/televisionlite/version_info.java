/*
 * Two mutable statics; version_name stays empty until something assigns it.
 */
package com.garridex.televisionlite;

/**
 * This package's name, and its version name as SplashScreen read it from the package manager.
 */
public class version_info
{
	public static String package_Name = "com.garridex.televisionlite";
	public static String version_name = "";
}
