/*
 * Logs the status line and the resolved target of each redirect, with the target still chosen by
 * the default handler.
 */
package com.calbedor.tools;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Log redirect information
 * 
 * 
 */

public final class LoggingRedirectHandler extends DefaultRedirectHandler {

	@Override
	public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		// The default handler resolves the target first, so the logged URI is the one followed.
		URI uri = super.getLocationURI(response, context);
		HttpUtility.log("Redirect response status: " + response.getStatusLine());
		HttpUtility.log("Redirect: " + uri.toString());
		return uri;
    }
}
