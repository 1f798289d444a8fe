/*
 * Robolectric tests that first run the app's start work through AppFixture and then exercise the
 * site-access layer directly. They cover the Lua script runner's return codes, the handler
 * messages of ResourcesGetRunnable, and how the HTTP client follows the http.proxyPort system
 * property. They also check header merging from settings/head.dat with gzip answers, URL encoding
 * in UTF-8 and other charsets, the URL hash, preference defaults and text-file charset detection.
 * Tests that change http.proxyPort restore it in a finally block, because AppFixture sets the
 * proxy only once per JVM and later tests rely on it.
 */
package com.calbedor.commonframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbedor.commonframework.thread.ResourcesGetRunnable;
import com.calbedor.esbook.AppFixture;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.UrlUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.BookXmlHandler;
import unnamed.XmlListService;

/** The rules the site access rests on: script calls, proxy, request headers, URL coding, names, preferences, text files. */
@RunWith(RobolectricTestRunner.class)
public class SiteAccessRulesTest {

	private Context context;
	private String dir;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the app paths such as tempDir and cacheFilePrefix are filled
		// and the scripts are installed before anything below uses them.
		AppFixture.start();
		context = RuntimeEnvironment.getApplication();
		// The app's files folder under its data directory, where the scripts and settings folders
		// used below live.
		dir = context.getApplicationInfo().dataDir + "/files/";
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void scriptCallReturnsTheFunctionsNumber() throws Exception {
		String script = dir + "scripts/esbook.lua", out = AppConfig.tempDir + "out.xml";
		// 0 is success: the function fetched the hot list through the proxied site and wrote it to
		// out, which must then hold a known title.
		assertEquals(0, LuaScriptRunner.runFunction(script, "pcall_get_list", AppConfig.tempDir + "t", out,
				"http://wap.baidu.com/xs?action=hotlianzai"));
		assertTrue(read(out).contains("剑影青云"));
		// -1 covers each failure checked here: a page the site does not serve, a function the
		// script lacks, and a script file that does not exist.
		assertEquals(-1, LuaScriptRunner.runFunction(script, "pcall_get_list", AppConfig.tempDir + "t", out,
				"http://wap.baidu.com/xs?action=nosuchpage"));
		assertEquals(-1, LuaScriptRunner.runFunction(script, "pcall_no_such_function", "t", out, "x"));
		assertEquals(-1, LuaScriptRunner.runFunction(dir + "scripts/none.lua", "pcall_get_list", "t", out, "x"));

		// 99 serves as 'no message yet' for the waits below; the one-element array lets the
		// anonymous handler write the value.
		final int[] what = { 99 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		String listFile = AppConfig.cacheFilePrefix + "rules1";
		// With a script function that does not exist, the runnable reports what 1 and leaves no
		// list cache file behind.
		new ResourcesGetRunnable(context, "http://wap.baidu.com/xs?action=recommend", listFile, true, "pcall_no_such_function",
				handler, new XmlListService(new BookXmlHandler())).run();
		AppFixture.idleUntil(() -> what[0] != 99);
		assertEquals(1, what[0]);
		assertFalse(new File(listFile).exists());
		// The same request with the real function reports what 0; waiting for what to leave 1
		// picks up this second message and not the first.
		new ResourcesGetRunnable(context, "http://wap.baidu.com/xs?action=recommend", listFile, true, "pcall_get_list",
				handler, new XmlListService(new BookXmlHandler())).run();
		AppFixture.idleUntil(() -> what[0] != 1);
		assertEquals(0, what[0]);
	}

	@Test
	public void httpClientGoesThroughTheProxySetting() throws Exception {
		// The host lies under the reserved .invalid domain, so a real answer shows the request
		// went through the configured proxy.
		String answer = HttpUtility.httpGetString("http://no-such-host.invalid/xs?action=search&word=" + HttpUtility.getUrlEncodeString("长安"));
		assertTrue(answer.contains("<title>长安夜雨</title>"));
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing the socket at once yields a local port with nothing
		// listening, so requests through it cannot connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			// With the proxy on the dead port the check must report false; restoring the port in
			// finally keeps the later tests working.
			assertFalse(HttpUtility.isNetCodeOk("http://wap.baidu.com"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(HttpUtility.isNetCodeOk("http://wap.baidu.com"));
	}

	@Test
	public void scriptRequestsMergeHeadDatIntoDefaultHeadersAndUnzipAnswers() throws Exception {
		// head.dat holds one Name|value header per line; the file mixes a valid override, a line
		// with two separators and a line with none.
		Files.write(new File(dir + "settings/head.dat").toPath(),
				"User-Agent|esbook-test\nX-Broken|a|b\nnot a header\nAccept-Language|en\n".getBytes(StandardCharsets.UTF_8));
		final Map<String, String> sent = new HashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// Header names are lower-cased so the asserts do not depend on how the server's header
			// map cases its keys.
			for (String name : ex.getRequestHeaders().keySet())
				sent.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
			// Length 0 sends a chunked body, and the gzip Content-Encoding checks that the client
			// unzips before it writes the file.
			ex.sendResponseHeaders(200, 0);
			OutputStream out = new GZIPOutputStream(ex.getResponseBody());
			out.write("<root><item><title>压缩</title></item></root>".getBytes(StandardCharsets.UTF_8));
			out.close();
		});
		server.start();
		String port = System.getProperty("http.proxyPort");
		// Pointing http.proxyPort at this server routes the request here, whatever host the URL
		// names.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		String out = AppConfig.tempDir + "headers.xml";
		try {
			assertEquals(0, ForJniHttpUtility.httpGetResultToFile("http://wap.baidu.com/xs?action=hotlianzai", out));
		} finally {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
		// head.dat overrides the default User-Agent and adds Accept-Language, while the default
		// Accept and Accept-Encoding headers stay.
		assertEquals("esbook-test", sent.get("user-agent"));
		assertEquals("en", sent.get("accept-language"));
		assertEquals("gzip", sent.get("accept-encoding"));
		assertTrue(sent.get("accept").startsWith("application/xml"));
		// The line with two separators is dropped, not sent with a split value.
		assertNull(sent.get("x-broken"));
		// The file holds the unzipped XML, so decompression happened before writing.
		assertEquals("<root><item><title>压缩</title></item></root>", read(out).trim());
	}

	@Test
	public void urlCodingFileNamesAndPreferenceDefaults() throws Exception {
		// Form encoding: the UTF-8 bytes of each Chinese character become %XX escapes, a space
		// becomes +, and & and = are escaped.
		assertEquals("%E9%95%BF%E5%AE%89+a%26b%3D1", HttpUtility.getUrlEncodeString("长安 a&b=1"));
		assertEquals("长安 a&b=1", HttpUtility.getUrlDecodeString("%E9%95%BF%E5%AE%89+a%26b%3D1"));
		// In GBK each of these characters encodes to two bytes; an unknown charset makes the
		// encoder return the text unchanged.
		assertEquals("%B3%A4%B0%B2", ForJniHttpUtility.httpUrlencoder("长安", "GBK"));
		assertEquals("长安", ForJniHttpUtility.httpUrlencoder("长安", "no-such-charset"));

		// The hash is 32 lowercase hex digits, the same for the same URL and different when one
		// character changes, so it can name cache files.
		String a = UrlUtility.hash("http://wap.baidu.com/xs?action=search&word=a&pn=1");
		assertTrue(a.matches("[0-9a-f]{32}"));
		assertEquals(a, UrlUtility.hash("http://wap.baidu.com/xs?action=search&word=a&pn=1"));
		assertNotEquals(a, UrlUtility.hash("http://wap.baidu.com/xs?action=search&word=b&pn=1"));

		// Absent keys give -1 through the getters without a default; a stored 0 then reads back as
		// 0, not as the default.
		assertEquals(-1, SharePreferenceHelper.getSharepreferenceInt(context, "rules", "absent"));
		assertEquals(-1L, SharePreferenceHelper.getSharepreferenceLong(context, "rules", "absent"));
		SharePreferenceHelper.setSharepreferenceInt(context, "rules", "n", 0);
		assertEquals(0, SharePreferenceHelper.getSharepreferenceInt(context, "rules", "n"));
	}

	@Test
	public void textWithoutMarkIsReadAsUtf8WhenItsBytesAre() throws Exception {
		String txt = AppConfig.tempDir + "a.txt";
		// The same text is written first as UTF-8 and then as GBK, with no byte-order mark;
		// readTextFile must detect either encoding, and it ends the last line with a newline.
		Files.write(new File(txt).toPath(), "a中文".getBytes(StandardCharsets.UTF_8));
		assertEquals("a中文\n", FileUtility.readTextFile(txt));
		Files.write(new File(txt).toPath(), "a中文".getBytes("GBK"));
		assertEquals("a中文\n", FileUtility.readTextFile(txt));
	}
}
