package unnamed;

/**
 * The novel site's addresses and the reader's preference names. The URL templates go through
 * TextUtility.formatTemplate; {0} is always the sid.
 */
public final class NovelSiteConfig {

	/** The site's sid, null until ScriptSession.loadSid reads it. */
	public static String sid = null;
	/** The site home page; pcall_get_sid fetches the sid from it. */
	public static String homeUrl = "http://wap.baidu.com/xs?action=sid";
	/** {1} URL-encoded search key, {2} page. */
	public static String searchPageUrl = "http://wap.baidu.com/xs?action=search&sid={0}&word={1}&pn={2}";
	/** Other sources of a book: {1} id, {2} key. */
	public static String bookSourcesUrl = "http://wap.baidu.com/xs?action=sources&sid={0}&id={1}&key={2}";
	/** One page of a book's chapter list: {1} id, {2} md, {3} key, {4} page. */
	public static String chapterListUrl = "http://wap.baidu.com/xs?action=chapters&sid={0}&id={1}&md={2}&key={3}&pn={4}";
	/** One chapter: {1} kurl, {2} cmd, {3} id, {4} md, {5} key, {6} lno. */
	public static String chapterUrl = "http://wap.baidu.com/xs?action=chapter&sid={0}&kurl={1}&cmd={2}&id={3}&md={4}&key={5}&lno={6}";
	/** A book's intro and latest chapter: {1} id, {2} md, {3} key. */
	public static String bookIntroUrl = "http://wap.baidu.com/xs?action=intro&sid={0}&id={1}&md={2}&key={3}";
	/** Folder of the chapter texts, set by NetworkTask. */
	public static String chapterDir = null;
	/** Titles the reader shows now and then instead of a line of the page. */
	public static String[] bookTitles = { "易书阅读", "开卷有益", "书中自有黄金屋" };
	/** The reader's preference file. */
	public static String prefFileName = "EsbookSetting";
	/** Int key in prefFileName: 1 makes the splash open the shelf. */
	public static String openShelfKey = "openshelf";
}
