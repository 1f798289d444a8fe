/*
 * Stand-in for the servers the app reaches (the novel site, the maker's script-configuration and
 * update servers), which can't be had here: a small HTTP server answering from catalogue.txt.
 */
package com.calbedor.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app reaches: the novel site (wap.baidu.com, path /xs), the
 * script-configuration server (path /esbook/script) and the update servers (path /esbook/update).
 * It listens on 127.0.0.1 at a free port and answers proxy-style requests for any host name;
 * setProxy points the JVM's http proxy setting at it. Every answer is computed from
 * catalogue.txt beside this class and the request.
 */
public final class SiteServer implements HttpHandler {
	private static final String SITE = "http://wap.baidu.com/xs?action=";
	/** Items on one page of a book list, chapters on one page of a chapter list. */
	private static final int PAGE = 2;
	private static final int CHAPTER_PAGE = 5;
	private static final Pattern CMD = Pattern.compile("c(\\d+)_(\\d+)_(\\d+)");

	static final class Book {
		String id, title, author, cid, intro;
		/** Each source: md, number of chapters it has, last update. */
		List<String[]> sources = new ArrayList<String[]>();
		/** Each chapter: title, text. */
		List<String[]> chapters = new ArrayList<String[]>();
	}

	private final Map<String, Book> books = new LinkedHashMap<String, Book>();
	private final Map<String, String[]> sites = new HashMap<String, String[]>();
	private final Map<String, String> categories = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	private String[] script;
	private HttpServer server;
	private int sids;

	/** Reads the catalogue and starts the server on 127.0.0.1 at a free port. */
	public static SiteServer start() throws IOException {
		SiteServer site = new SiteServer();
		site.load();
		site.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.server.createContext("/", site);
		site.server.start();
		return site;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The proxy setting: plain http requests of this JVM go to 127.0.0.1:port. */
	public static void setProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				SiteServer.class.getResourceAsStream("catalogue.txt"), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			if (f[0].equals("script")) {
				script = f;
			} else if (f[0].equals("site")) {
				sites.put(f[1], f);
			} else if (f[0].equals("category")) {
				categories.put(f[1], f[2]);
			} else if (f[0].equals("book")) {
				Book b = new Book();
				b.id = f[1];
				b.title = f[2];
				b.author = f[3];
				b.cid = f[4];
				b.intro = f[5];
				books.put(b.id, b);
			} else if (f[0].equals("source")) {
				books.get(f[1]).sources.add(new String[] { f[2], f[3], f[4] });
			} else if (f[0].equals("chapter")) {
				books.get(f[1]).chapters.add(new String[] { f[3], f[4].replace("\\n", "\n") });
			} else if (f[0].equals("list")) {
				List<String> ids = new ArrayList<String>();
				for (int i = 2; i < f.length; i++)
					ids.add(f[i]);
				lists.put(f[1], ids);
			}
		}
		in.close();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		byte[] body = null;
		String type = "text/xml; charset=utf-8";
		if (path.equals("/esbook/script")) {
			body = utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<script><stfilename>" + script[1]
					+ "</stfilename><stversion>" + script[2] + "</stversion><stcontent>" + script[1]
					+ "</stcontent></script>\n");
		} else if (path.equals("/esbook/update")) {
			type = "text/plain; charset=utf-8";
			body = utf8("product=" + q.get("product") + "&version=" + script[2] + "&update=0");
		} else if (path.equals("") || path.equals("/")) {
			type = "text/html; charset=utf-8";
			body = utf8("<html><body>" + books.size() + " books</body></html>");
		} else if (path.equals("/xs") && "logo".equals(q.get("action")) && books.containsKey(q.get("id"))) {
			type = "image/png";
			body = cover(books.get(q.get("id")));
		} else if (path.equals("/xs") && q.get("action") != null) {
			String xml = site(q.get("action"), q, uri.getRawQuery());
			if (xml != null)
				body = utf8(xml);
		}
		ex.getRequestBody().close();
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The site's answer for one action, or null for an unknown action. */
	private String site(String action, Map<String, String> q, String rawQuery) throws IOException {
		StringBuilder sb = new StringBuilder();
		Book book = books.get(q.get("id"));
		int pn = number(q.get("pn"));
		if (action.equals("sid")) {
			sids++;
			item(sb, "sid", Long.toString(System.currentTimeMillis(), 36) + sids);
		} else if (action.equals("hotlianzai")) {
			for (Book b : page(byIds(lists.get("hot")), pn, PAGE, sb, rawQuery))
				item(sb, "title", b.title, "info", latest(b, b.sources.get(0)));
		} else if (action.equals("recommend")) {
			for (Book b : page(byIds(lists.get("recommend")), pn, PAGE, sb, rawQuery))
				item(sb, "title", "推荐《" + b.title + "》", "info", b.intro, "logo", SITE + "logo&id=" + b.id);
		} else if (action.equals("ranklist") && lists.containsKey(q.get("rltype"))) {
			for (Book b : page(byIds(lists.get(q.get("rltype"))), pn, PAGE, sb, rawQuery))
				item(sb, "type", categories.get(b.cid), "title", b.title);
		} else if (action.equals("categorys")) {
			for (Map.Entry<String, String> e : categories.entrySet())
				item(sb, "title", e.getValue(), "url", link(q, "category", "cid", e.getKey()));
		} else if (action.equals("category")) {
			List<Book> found = new ArrayList<Book>();
			for (Book b : books.values())
				if (b.cid.equals(q.get("cid")))
					found.add(b);
			for (Book b : page(found, pn, PAGE, sb, rawQuery))
				item(sb, "title", b.title);
		} else if (action.equals("search")) {
			String word = q.get("word") == null ? "" : q.get("word").trim().toLowerCase();
			List<Book> found = new ArrayList<Book>();
			for (Book b : books.values())
				if (word.length() > 0 && (b.title.toLowerCase().contains(word) || b.author.toLowerCase().contains(word)))
					found.add(b);
			for (Book b : page(found, pn, PAGE, sb, rawQuery))
				item(sb, "title", b.title, "author", b.author, "summary", b.intro, "info", b.sources.get(0)[2],
						"url", link(q, "info", "id", b.id, "md", b.sources.get(0)[0]));
		} else if (action.equals("info") && book != null) {
			String[] s = source(book, q.get("md"));
			String more = "";
			for (Book b : books.values())
				if (b != book && b.cid.equals(book.cid))
					more = link(q, "morebook", "id", book.id, "md", s[0]);
			item(sb, "title", book.title, "type", categories.get(book.cid), "author", book.author,
					"latest", latest(book, s), "source", sites.get(s[0])[2], "intro", book.intro, "morebook", more,
					"chapturl", link(q, "chapters", "id", book.id, "md", s[0], "key", key(book), "pn", "1"),
					"id", book.id, "md", s[0], "key", key(book), "info", s[2]);
		} else if (action.equals("morebook") && book != null) {
			List<Book> found = new ArrayList<Book>();
			for (Book b : books.values())
				if (b != book && b.cid.equals(book.cid))
					found.add(b);
			for (Book b : page(found, pn, PAGE, sb, rawQuery))
				item(sb, "title", b.title + "-" + b.author);
		} else if (action.equals("sources") && book != null) {
			for (String[] s : book.sources)
				item(sb, "source", sites.get(s[0])[2], "summary", latest(book, s), "info", s[2], "md", s[0]);
		} else if (action.equals("chapters") && book != null) {
			String[] s = source(book, q.get("md"));
			int count = Integer.parseInt(s[1]);
			List<Integer> numbers = new ArrayList<Integer>();
			for (int n = 1; n <= count; n++)
				numbers.add(Integer.valueOf(n));
			sb.append("<totalcount>").append((count + CHAPTER_PAGE - 1) / CHAPTER_PAGE).append("</totalcount>\n");
			for (Integer n : page(numbers, pn, CHAPTER_PAGE, sb, rawQuery))
				item(sb, "title", book.chapters.get(n - 1)[0], "id", book.id, "md", s[0], "kurl", kurl(book, s, n),
						"lno", lno(n), "cmd", cmd(book, s, n), "key", key(book));
		} else if (action.equals("chapter")) {
			Matcher m = CMD.matcher(q.get("cmd") == null ? "" : q.get("cmd"));
			Book b = m.matches() ? books.get(m.group(1)) : null;
			String[] s = b == null ? null : source(b, m.group(2));
			int n = b == null ? 0 : Integer.parseInt(m.group(3));
			if (s != null && s[0].equals(m.group(2)) && n >= 1 && n <= Integer.parseInt(s[1])) {
				boolean prev = n > 1, next = n < Integer.parseInt(s[1]);
				item(sb, "title", b.chapters.get(n - 1)[0], "content", b.chapters.get(n - 1)[1], "lno", lno(n),
						"prevcmd", prev ? cmd(b, s, n - 1) : "", "prevurl", prev ? kurl(b, s, n - 1) : "",
						"prevlno", prev ? lno(n - 1) : "", "nextcmd", next ? cmd(b, s, n + 1) : "",
						"nexturl", next ? kurl(b, s, n + 1) : "", "nextlno", next ? lno(n + 1) : "");
			}
		} else if (action.equals("intro") && book != null) {
			String[] s = source(book, q.get("md"));
			item(sb, "id", book.id, "md", s[0], "info", s[2], "latest", latest(book, s));
		} else if (action.equals("cover")) {
			String word = q.get("word") == null ? "" : q.get("word").trim();
			Book found = null;
			for (Book b : books.values())
				if (word.length() > 0 && found == null && b.title.contains(word))
					found = b;
			for (Book b : books.values())
				if (b.title.equals(word))
					found = b;
			if (found != null)
				item(sb, "logo", SITE + "logo&id=" + found.id);
		} else {
			return null;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n" + sb + "</root>\n";
	}

	/**
	 * One page (from 1) of a list. Writes the nextpage element: this request with pn one
	 * higher, or empty on the last page.
	 */
	private static <T> List<T> page(List<T> all, int pn, int size, StringBuilder sb, String rawQuery) {
		String next = "";
		if (pn * size < all.size()) {
			String others = rawQuery.replaceAll("(^|&)pn=[^&]*", "");
			next = "http://wap.baidu.com/xs?" + others + "&pn=" + (pn + 1);
		}
		sb.append("<nextpage>").append(escape(next)).append("</nextpage>\n");
		int from = Math.min((pn - 1) * size, all.size());
		return all.subList(from, Math.min(from + size, all.size()));
	}

	private List<Book> byIds(List<String> ids) {
		List<Book> found = new ArrayList<Book>();
		for (String id : ids)
			found.add(books.get(id));
		return found;
	}

	/** The book's source with this md; the first source when md is missing or unknown. */
	private static String[] source(Book b, String md) {
		for (String[] s : b.sources)
			if (s[0].equals(md))
				return s;
		return b.sources.get(0);
	}

	private static String latest(Book b, String[] source) {
		return b.chapters.get(Integer.parseInt(source[1]) - 1)[0];
	}

	private static String key(Book b) throws UnsupportedEncodingException {
		return URLEncoder.encode(b.title, "UTF-8");
	}

	/** Chapter n of the book at that source: c<id>_<md>_<n, three digits>. */
	private static String cmd(Book b, String[] source, int n) {
		return String.format("c%s_%s_%03d", b.id, source[0], Integer.valueOf(n));
	}

	/** The URL-encoded address of the chapter's page at the source. */
	private String kurl(Book b, String[] source, int n) throws UnsupportedEncodingException {
		return URLEncoder.encode("http://" + sites.get(source[0])[3] + "/" + b.id + "/" + n + ".html", "UTF-8");
	}

	/** The chapter list page that holds chapter n. */
	private static String lno(int n) {
		return String.valueOf((n - 1) / CHAPTER_PAGE + 1);
	}

	/** A site URL carrying the request's sid, e.g. SITE + "info&sid=..&id=1001&md=11". */
	private static String link(Map<String, String> q, String action, String... params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(SITE).append(action);
		if (q.get("sid") != null)
			sb.append("&sid=").append(URLEncoder.encode(q.get("sid"), "UTF-8"));
		for (int i = 0; i < params.length; i += 2)
			sb.append('&').append(params[i]).append('=').append(params[i + 1]);
		return sb.toString();
	}

	private static void item(StringBuilder sb, String... fields) {
		sb.append("<item>");
		for (int i = 0; i < fields.length; i += 2)
			sb.append('<').append(fields[i]).append('>').append(escape(fields[i + 1])).append("</").append(fields[i]).append('>');
		sb.append("</item>\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	/** A small cover image, its colours computed from the book. */
	private static byte[] cover(Book b) throws IOException {
		BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((b.title.hashCode() & 0xff) / 255f, 0.5f, 0.7f)));
		g.fillRect(0, 0, 48, 64);
		g.setColor(Color.WHITE);
		g.fillRect(6, 8 + b.chapters.size(), 36, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	private static int number(String s) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static byte[] utf8(String s) throws UnsupportedEncodingException {
		return s.getBytes("UTF-8");
	}
}
