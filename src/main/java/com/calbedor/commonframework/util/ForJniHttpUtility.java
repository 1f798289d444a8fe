/*
 * Static HTTP helpers for native callers that fetch a URL by GET or POST and write the response
 * body, read as UTF-8, to a given file. Both start from a fixed set of default request headers and
 * let lines in settings/head.dat add headers or override them. They report through an int: 0 on
 * success and -1 when any exception is thrown. GET logs the exception message, while POST logs it
 * only for ClientProtocolException. httpUrlencoder wraps URL encoding and falls back to its input.
 */
package com.calbedor.commonframework.util;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.UserAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class ForJniHttpUtility extends HttpUtility {

	/**
	 * 将url对应的返回结果存储到文件filename
	 */
	public static int httpGetResultToFile(String url, String filename) {

		int iResult = 0;
		Logger.log("ForJniHttpUtility", "url=" + url + "--filename="
				+ filename);

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("/files/settings").append("/").append(
					"head.dat");
			String headFile = AppUtility.getFilePath(
					ActivityManager.getInstance()
							.getApplicationContext(), builder.toString());

			// Defaults go in first, so head.dat entries applied after them win on a key clash;
			// without head.dat only the defaults are sent.
			Map map = new HashMap();
			map.put("Accept-Language", "zh-CN, en-US");
			map.put("Accept-Encoding", "gzip");
			map.put("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
			map.put("User-Agent", new UserAgent().getUserAgent());
			map.put(
					"Accept",
					"application/xml,application/xhtml+xml,"
							+ "text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

			if (FileUtility.fileExists(headFile)) {
				InputStream is = FileUtility.openFileStream(headFile);

				if (null != is) {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader reader = new BufferedReader(isr);
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Each line is key|value, split on a literal pipe escaped for the regex.
						// 'User-Agent|x' replaces the default agent, while 'a|b|c' (three parts)
						// and 'Key|' (trailing empty part dropped, leaving one) are skipped.
						String[] keyAndValues = line.split("\\|");

						if (2 == keyAndValues.length) {
							if (map.containsKey(keyAndValues[0])) {
								map.remove(keyAndValues[0]);
							}
							map.put(keyAndValues[0], keyAndValues[1]);
						}
					}
					reader.close();
				}
			}

			// Any failure from here on, in the request, the read or the file write, reaches the
			// catch blocks and yields -1.
			InputStream result = httpGetInputStream(url, map);
			String sResult = TextUtility.readStream(result,
					"utf-8");
			FileUtility.writeText(sResult, filename,
					"utf-8");

		} catch (ClientProtocolException ex) {
			Logger.log("Exception", ex.getMessage());
			iResult = -1;
		} catch (Exception ex) {
			Logger.log("Exception", ex.getMessage());
			iResult = -1;
		}

		return iResult;
	}

	public static int httpPostResultToFile(String posturl, String filename,
			String postString) {
		int iResult = 0;
		Logger.log("ForJniHttpUtility", "posturl=" + posturl + "--filename="
				+ filename + "--postString=" + postString);

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("/files/settings").append("/").append(
					"head.dat");
			String headFile = AppUtility.getFilePath(
					ActivityManager.getInstance()
							.getApplicationContext(), builder.toString());

			Map map = new HashMap();
			map.put("Accept-Language", "zh-CN, en-US");
			map.put("Accept-Encoding", "gzip");
			map.put("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
			map.put("User-Agent", new UserAgent().getUserAgent());
			map.put(
					"Accept",
					"application/xml,application/xhtml+xml,"
							+ "text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

			if (FileUtility.fileExists(headFile)) {
				InputStream is = FileUtility.openFileStream(headFile);

				if (null != is) {
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader reader = new BufferedReader(isr);
					String line = null;
					while ((line = reader.readLine()) != null) {
						String[] keyAndValues = line.split("\\|");

						if (2 == keyAndValues.length) {
							// Same header override as the GET variant; put alone replaces an
							// existing default.
							map.put(keyAndValues[0], keyAndValues[1]);
						}
					}
					reader.close();
				}
			}

			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			if (null != postString && 0 < postString.length()) {

				// Form body: 'a=1&b=x%20y' gives two pairs whose values pass through
				// getUrlDecodeString. 'flag', 'a=' and 'a=b=c' each split into other than two
				// parts and are dropped. A null or empty postString sends no fields.
				String[] pairs = postString.split("&");
				if (0 < pairs.length) {
					for (int i = 0; i < pairs.length; i++) {
						String[] keyValues = pairs[i].split("=");
						if (2 == keyValues.length) {
							NameValuePair pair = new BasicNameValuePair(
									keyValues[0],
									HttpUtility
											.getUrlDecodeString(keyValues[1]));
							valuePairs.add(pair);
						}
					}
				}
			}

			InputStream result = httpPostInputStream(posturl, map, valuePairs,
					"utf-8");
			String sResult = TextUtility.readStream(result,
					"utf-8");
			FileUtility.writeText(sResult, filename,
					"utf-8");

		} catch (ClientProtocolException ex) {
			Logger.log("Exception", ex.getMessage());
			iResult = -1;
		} catch (Exception ex) {
			// Unlike the branch above, this path returns -1 without logging.
			iResult = -1;
		}

		return iResult;
	}

	/**
	 * 根据指定编码进行转码
	 * 
	 * @param url
	 *            需要转码的url
	 * @param enc
	 *            编码
	 * @return 转码后的url
	 */
	public static java.lang.String httpUrlencoder(String url,
			java.lang.String enc) {

		// Starts as the input, so an unsupported encoding returns the url unchanged.
		String encodedURLString = url;
		try {
			encodedURLString = HttpUtility.getUrlEncodeString(url, enc);

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		return encodedURLString;
	}

}
