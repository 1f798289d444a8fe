/*
 * Static HTTP helpers on Apache HttpClient. Every GET or POST goes through execute. It sets the
 * caller's headers, builds a fresh client and turns any status other than 200 into an IOException.
 * It returns the whole body buffered in memory, un-gzipped when the server says so. The body is
 * copied before the response and client close, so the returned stream stays readable afterwards.
 * Smaller helpers check connectivity and URL scheme, and URL-encode text.
 */
package com.calbedor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.tools.android.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers. The client goes through the proxy named by the http.proxyHost and
 * http.proxyPort system properties, when set.
 */
public class HttpUtility {

	/**
	 * Last redirect target, set by TrackingRedirectHandler.
	 */
	String redirectUrl;

	public static void log(String msg) {
		Logger.log("HttpUtility", msg);
	}

	public static boolean isNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active; a null network and one still connecting both
		// count as offline.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * True when a GET of the url answers 200.
	 */
	public static boolean isNetCodeOk(String url) {
		try {
			// The body is fetched and dropped. A non-200 status or a transport failure gives
			// false. A malformed URL makes HttpGet throw IllegalArgumentException, which this
			// method does not catch.
			httpGetInputStream(url);
			return true;
		} catch (IOException e) {
			log(url + ": " + e.getMessage());
			return false;
		}
	}

	public static InputStream httpGetInputStream(String url) throws IOException {
		// Null headers means none are added.
		return httpGetInputStream(url, null);
	}

	/**
	 * GET with the given request headers; the body is read whole, un-gzipped if the answer is gzip.
	 */
	public static InputStream httpGetInputStream(String url, Map<String, String> headers)
			throws IOException {
		HttpGet get = new HttpGet(url);
		return execute(get, headers);
	}

	public static InputStream httpPostInputStream(String url, Map<String, String> headers,
			List<NameValuePair> params, String charset) throws IOException {
		HttpPost post = new HttpPost(url);
		// An unknown charset throws UnsupportedEncodingException, which is itself an IOException.
		post.setEntity(new UrlEncodedFormEntity(params, charset));
		return execute(post, headers);
	}

	public static String httpGetString(String url) throws IOException {
		// The body is read as UTF-8 whatever charset the response declares.
		return TextUtility.readStream(httpGetInputStream(url), "utf-8");
	}

	public static String getUrlEncodeString(String s) throws UnsupportedEncodingException {
		// Form encoding: a space becomes "+", not "%20".
		return URLEncoder.encode(s, "utf-8");
	}

	public static String getUrlEncodeString(String s, String enc) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, enc);
	}

	public static String getUrlDecodeString(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "utf-8");
	}

	private static InputStream execute(HttpRequestBase request, Map<String, String> headers)
			throws IOException {
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header of the same name already on the request.
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		log(request.getMethod() + " " + request.getURI());
		CloseableHttpClient client = createClient();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				int code = response.getStatusLine().getStatusCode();
				// Every other status, 204 included, counts as failure.
				if (code != 200) {
					throw new IOException("HTTP " + code + " for " + request.getURI());
				}
				HttpEntity entity = response.getEntity();
				// Reading the whole entity here is needed because the response closes below; a
				// response without an entity yields an empty stream, not null.
				byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
				InputStream in = new ByteArrayInputStream(body);
				Header encoding = response.getFirstHeader("Content-Encoding");
				// The client does not decompress, so gzip is undone here; contains also matches
				// values such as "x-gzip". An empty body labelled gzip makes the GZIPInputStream
				// constructor throw EOFException.
				if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
					in = new GZIPInputStream(in);
				}
				return in;
			} finally {
				// Closing does not affect the returned stream, which reads the copied bytes.
				response.close();
			}
		} finally {
			client.close();
		}
	}

	/**
	 * Plain http only (no TLS socket factory); useSystemProperties makes the client follow
	 * http.proxyHost/http.proxyPort.
	 */
	private static CloseableHttpClient createClient() {
		// Only the http scheme is registered, so an https URL fails when the client tries to
		// connect.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// A basic connection manager keeps a single connection, and a new client is built per
		// call, so no connection is reused between requests.
		return HttpClientBuilder.create().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.disableContentCompression().build();
	}
}
