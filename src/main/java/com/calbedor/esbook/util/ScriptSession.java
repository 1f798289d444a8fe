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
	public static String invokeScript(String function, String query) {
		try {
			// Fills the search catalog template with the current sid, the function name and the
			// query.
			String encode_url = TextUtility.formatTemplate(NovelSiteConfig.searchCatalogUrl, NovelSiteConfig.currentUrl, function, query);
			return encode_url;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Overload for chapter listings: adds a second function and query pair and uses the menu list
	 * template.
	 */
	public static String invokeScript(String function, String query, String function_chapters, String query_chapters) {
		try {
			String encode_url = TextUtility.formatTemplate(NovelSiteConfig.listMenuUrl, NovelSiteConfig.currentUrl, function, query, function_chapters, query_chapters);
			return encode_url;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs the configured Lua script to fetch a sid into the data directory, then parses it into
	 * NovelSiteConfig.currentUrl. Returns false only when the script call returns -1; a parse
	 * failure still returns true.
	 */
	public static boolean loadSid(Context ctx) {
		String scriptname = AppUtility.getFilePath(ctx, "/files/scripts/"
				+ SharePreferenceHelper.getSharepreferenceString(ctx, "ScriptSetting", "stfilename", ""));

		// A random temporary file name per call, so concurrent calls do not share the script's
		// scratch file.
		String saveto = AppConfig.tempDir
		         + UUID.randomUUID().toString()
		         + ".tmp";
		DebugLog.log("kkk", "scriptname "+ scriptname);
		DebugLog.log("kkk", "getSid "+ saveto);
		String filesaveto = AppConfig.DATA_PATH 
				+ "sid";
		int result_luainvoke = LuaScriptRunner.runFunction(scriptname,
				"pcall_get_sid", saveto,filesaveto,NovelSiteConfig.homeUrl);
		FileUtility.deleteFile(saveto);
		
		if (result_luainvoke == -1)
			return false;
		else {
			// the script writes the sid into filesaveto; read it back from there
			XmlListService list = new XmlListService(
					new BookXmlHandler());
			// Only a load result of 1 is treated as success; any other value leaves currentUrl
			// unchanged.
			result_luainvoke = list.load(filesaveto, null);
			if (result_luainvoke == 1) {
				List<Map<String, Object>> chapters = list.getChapters();
				if (chapters != null && chapters.size() > 0) {
					Map<String, Object> item = chapters.get(0);
					List<Map<String, Object>> data = (List<Map<String, Object>>) item
							.get("subdata");
					Object sid = null;
					// Assumes the first chapter holds a non-empty "subdata" list; a missing or
					// empty list throws here.
					item = data.get(0);
					sid = item.get("sid");
					// A missing sid becomes the empty string, so currentUrl stops being null and
					// ensureSid will not reload it.
					if (sid == null)
						sid = "";
					NovelSiteConfig.currentUrl = sid.toString();
				}
			}
			return true;
		}
	}
}
