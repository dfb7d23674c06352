/*
 * Holds the app-wide DEBUG flag, fixed to false at compile time.
 */
package com.galvinia.app.utils;

public class Config {

	public static final boolean DEBUG = false;

}
