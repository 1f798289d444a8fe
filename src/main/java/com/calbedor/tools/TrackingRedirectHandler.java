/*
 * Logs each redirect and records its resolved target on the HttpUtility instance it was built
 * with, so after a request that redirects, that instance holds the last URL followed.
 */
package com.calbedor.tools;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * record a redirect url
 * 
 * 
 */

public final class TrackingRedirectHandler extends DefaultRedirectHandler {
    /**
     * This instance receives each redirect target; it must not be null.
     */
    final HttpUtility utility;

    public TrackingRedirectHandler(HttpUtility httpUtil) {
        utility = httpUtil;
    }

    @Override
    public final URI getLocationURI(final HttpResponse response, final HttpContext context) throws ProtocolException {
        URI uri = super.getLocationURI(response, context);
        HttpUtility.log("Redirect response status: " + response.getStatusLine());
        HttpUtility.log("Redirect: " + uri.toString());
        // Each redirect overwrites the stored value, so after a chain of redirects only the final
        // target remains.
        utility.redirectUrl = uri.toString();
        return uri;
    }
}
