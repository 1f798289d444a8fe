/*
 * Checks up to ten traced books for a newer latest chapter and reports 0 when any changed, 1
 * otherwise. For each book, run() calls a Lua script with the book-intro URL and reads the first
 * entry of its output. It compares that entry's latest value with the stored one, ignoring case.
 * Changed entries go to saveUpdates, which marks them hasnew and then sets the shelf-open
 * preference.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.calbedor.commonframework.thread.BaseRunnable;
import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.commonframework.util.LuaScriptRunner;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 检查更新的线程
 */
public final class UpdateChecker extends BaseRunnable {
	private Context context;

	public UpdateChecker(Context context,Handler handler) {
		super(handler);
		this.context = context;
	}
	
	private void saveUpdates(List list) {

		if (list.size() == 0) {
			return;
		}
		
		BookDatabase db = new BookDatabase(context);

		Map map;
		
		for (int index = 0; index < list.size(); index++) {

			map = (Map) list.get(index);

			Map info = new HashMap();
			info.put("info", map.get("info").toString());
			info.put("latest", map.get("latest").toString());
			info.put("hasnew", 1);

			// The id and md that key the update come from the script's entry, not from the stored
			// book row.
			db.updateBookInfo(map.get("id").toString(), map.get("md").toString(), info);

		}

		db.close();
		
		// Set only after at least one book was updated, since an empty list returns earlier.
		SharePreferenceHelper.setSharepreferenceInt(
				context, NovelSiteConfig.prefFileName,
				NovelSiteConfig.openShelfKey, 1);

	
	}

	@Override
	public final void run() {
		
		boolean hasNewInfo = false ;
		try
		{
			BookDatabase db = new BookDatabase(context);
			List tracedBooks = db.queryBookInfoList( "hastrace = ?", new String[]{"1"});
			db.close();

			
			
			if (tracedBooks != null && tracedBooks.isEmpty() == false) 
			{
				int maxSize = tracedBooks.size();
				Map book;
				String id,
				md,key;

				if (maxSize > 10)
					maxSize = 10;

				List<Map> changedBooks = new ArrayList<Map>();

				for (int index = 0; index < maxSize ; index++) 
				{
					book = (Map) tracedBooks.get(index);
					String latest = book.get("latest").toString();
					id = book.get("id").toString();
					md = book.get("md").toString();
					key = book.get("key").toString();
					
					Map data = null;
					
						String stFileName = SharePreferenceHelper.getSharepreferenceString(
								context, "ScriptSetting", "stfilename", "");

						String scriptPath = AppUtility.getFilePath(
								context, "/files/scripts/" + stFileName);

						String tmpFile = AppConfig.tempDir
						+ UUID.randomUUID().toString() + ".tmp";
						String outFile = AppConfig.tempDir+UUID.randomUUID().toString()+".tmp";
						// sid is loaded when still null, before the first URL that needs it is
						// formatted.
						if(NovelSiteConfig.sid == null)
							ScriptSession.loadSid(context);
						
						LuaScriptRunner.runFunction(scriptPath, "pcall_get_book_intro",
								tmpFile, outFile,
								TextUtility.formatTemplate(NovelSiteConfig.bookIntroUrl, NovelSiteConfig.sid,id,md,key));

						XmlListService service = new XmlListService(
								new BookXmlHandler());
						
						if (service.load(outFile,null) == 1) {
							List result = service.getResult();
							if (result != null && result.size() > 0) {
								List subdata = (List) ((Map) result.get(0)).get("subdata");
								data = (Map) subdata.get(0);
							}

						}
						// Both temp files are removed once the output has been read, so each
						// book's check leaves none behind.
						FileUtility.deleteFile(tmpFile);
						FileUtility.deleteFile(outFile);
					
					
					// Only books whose latest chapter changed are recorded
					if (data != null
							&& latest.equalsIgnoreCase(data.get("latest").toString()) == false) {
						changedBooks.add(data);
					}
				}

				if (changedBooks.isEmpty() == false) {
					saveUpdates(changedBooks);
					hasNewInfo = true;
				}

			}
		}
		catch(Exception ex)
		{
			
		}
		
		
		// hasNewInfo stays false when any exception, such as an entry without latest, reached the
		// catch above, so the result is then 1.
		if(hasNewInfo)
			sendMessage(0,null);
		else
			sendMessage(1,null);
	}

}
