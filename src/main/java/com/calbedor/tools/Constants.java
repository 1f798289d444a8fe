/*
 * Fixed address parts of the script server.
 */
package com.calbedor.tools;

/**
 * The script-configuration server.
 */
public final class Constants {

	public static final String RESOURCE_HOST = "http://script.calbedor.com";

	/**
	 * Begins with a slash, since RESOURCE_HOST has no trailing one.
	 */
	public static final String CONF_PATH = "/esbook/script";
}
