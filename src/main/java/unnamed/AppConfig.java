package unnamed;

/**
 * Paths and names shared by the whole app. The paths are absolute folders ending in "/", null
 * until AppInitThread.initPaths() fills them.
 */
public final class AppConfig {

	/** The app's files folder. */
	public static String rootPath = null;
	/** Covers, chapter scratch files and Lua scratch files. */
	public static String tempDir = null;
	/** Downloaded list data. */
	public static String cachePath = null;
	/** Start of every list cache file name; the screen name and page follow. */
	public static String cacheFilePrefix = null;
	/** Where the site script writes the sid file. */
	public static String DATA_PATH = null;
	/**
	 * Starts null. Anything joining it to a name before it is set gets a path starting with
	 * "null".
	 */
	public static String chapterDataDir = null;
	/** Written by every screen and service; read by nothing. */
	public static String packageName = null;
	/** Sent to the update server. */
	public static String productCode = "esbook";
}
