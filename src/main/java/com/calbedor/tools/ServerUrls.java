package com.calbedor.tools;

/**
 * The update servers: host by default, apnHost on the operators' access points.
 */
public final class ServerUrls {

	public static String host = "http://update.calbedor.com";

	public static String apnHost = "http://update2.calbedor.com";

	/**
	 * Joined straight after host or apnHost, so it keeps its leading "/".
	 */
	public static String updatePath = "/esbook/update";
}
