package com.calbedor.esbook.util;

import android.content.Context;

import com.calbedor.commonframework.util.LuaScriptRunner;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.AppConfig;
import unnamed.BookXmlHandler;
import unnamed.NovelSiteConfig;
import unnamed.XmlListService;

/**
 * Builds request URLs from the site config templates; any formatting failure is returned as null,
 * so callers must handle a null URL.
 */
public final class ScriptSession {
	public static String buildSourcesUrl(String bookId, String key) {
		try {
			// Fills the book sources template with the current sid, the book id and its key.
			return TextUtility.formatTemplate(NovelSiteConfig.bookSourcesUrl, NovelSiteConfig.sid, bookId, key);
		} catch (Exception e) {
			return null;
		}
	}
	/** One page of a book's chapter list, from the chapter list template. */
	public static String buildChapterListUrl(String bookId, String md, String key, String page) {
		try {
			return TextUtility.formatTemplate(NovelSiteConfig.chapterListUrl, NovelSiteConfig.sid, bookId, md, key, page);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs the configured Lua script to fetch a sid into the data directory, then parses it into
	 * NovelSiteConfig.sid. Returns false only when the script call returns -1; a parse
	 * failure still returns true.
	 */
	public static boolean loadSid(Context ctx) {
		String scriptPath = AppUtility.getFilePath(ctx, "/files/scripts/"
				+ SharePreferenceHelper.getSharepreferenceString(ctx, "ScriptSetting", "stfilename", ""));

		// A random temporary file name per call, so concurrent calls do not share the script's
		// scratch file.
		String tempFile = AppConfig.tempDir
		         + UUID.randomUUID().toString()
		         + ".tmp";
		DebugLog.log("kkk", "scriptname "+ scriptPath);
		DebugLog.log("kkk", "getSid "+ tempFile);
		String sidFile = AppConfig.DATA_PATH 
				+ "sid";
		int result = LuaScriptRunner.runFunction(scriptPath,
				"pcall_get_sid", tempFile,sidFile,NovelSiteConfig.homeUrl);
		FileUtility.deleteFile(tempFile);
		
		if (result == -1)
			return false;
		else {
			// the script writes the sid into sidFile; read it back from there
			XmlListService list = new XmlListService(
					new BookXmlHandler());
			// Only a load result of 1 is treated as success; any other value leaves sid
			// unchanged.
			result = list.load(sidFile, null);
			if (result == 1) {
				List<Map<String, Object>> chapters = list.getResult();
				if (chapters != null && chapters.size() > 0) {
					Map<String, Object> item = chapters.get(0);
					List<Map<String, Object>> data = (List<Map<String, Object>>) item
							.get("subdata");
					Object sid = null;
					// Assumes the first chapter holds a non-empty "subdata" list; a missing or
					// empty list throws here.
					item = data.get(0);
					sid = item.get("sid");
					// A missing sid becomes the empty string, so NovelSiteConfig.sid stops being null
					// and ensureSid will not reload it.
					if (sid == null)
						sid = "";
					NovelSiteConfig.sid = sid.toString();
				}
			}
			return true;
		}
	}
}
