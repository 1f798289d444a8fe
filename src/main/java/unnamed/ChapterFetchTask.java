/*
 * Fetches one chapter, named by cmd, and reports to the handler: 0 with the chapter map, 1 on
 * failure, 2 when cmd or the request URL is too short. run() tries three sources in order. First
 * is a stored record whose next link is known and whose text file exists. Next come the locally
 * cached chapter data, and last a Lua script given requestUrl. A chapter from the cache or the
 * script has its content written to a text file named after cmd, and its record is stored through
 * saveChapter.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.calbedor.commonframework.thread.BaseRunnable;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.TextUtility;
import com.calbedor.tools.android.AppUtility;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calbedor.commonframework.util.LuaScriptRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChapterFetchTask extends BaseRunnable
{
	String cmd = null ;
	String requestUrl = null ;
	String kurl = null ;
	String id = null ;
	String md = null ;
	Context context ;
	
	String lno = null ;
	String bookKey = null ;
	
	Map pendingData = null ;
	
	Map cachedData = null ;
	
	public ChapterFetchTask(Handler handler , Context ctx ,String id , String md  , String lno , String kurl , String cmd , String bookKey)
	{
		super(handler);
		this.cmd = cmd ;
		this.id = id ;
		this.md = md ;
		this.kurl = kurl ;
		
		this.lno = lno ;
		this.bookKey = bookKey ;
		// Built once from the site template and the arguments; run() rejects it when it is shorter
		// than 5 characters.
		this.requestUrl = TextUtility.formatTemplate(NovelSiteConfig.chapterUrl, NovelSiteConfig.sid,kurl,cmd,id,md,bookKey,lno);
		
		
		context = ctx;
	}
	
	// Stores the chapter and its neighbours only when both links are known
	private void saveChapter(Map info)
	{
		
		if(!info.containsKey("prevcmd") || !info.containsKey("nextcmd"))return ;
		
		BookDatabase db = new BookDatabase(context);
		
		Map row = new HashMap();
		// The task's own cmd, kurl, id and md are used. Title, lno, prevurl, nexturl, prevlno and
		// nextlno must be in info, since each is read with toString().
		row.put("cmd", cmd);
		row.put("title", info.get("title").toString());
		row.put("kurl", kurl);
		row.put("lno", info.get("lno").toString());
		
		row.put("id", id);
		row.put("md", md);
		row.put("prevcmd", info.get("prevcmd").toString());
		row.put("nextcmd", info.get("nextcmd").toString());
		row.put("prevurl", info.get("prevurl").toString());
		row.put("nexturl", info.get("nexturl").toString());
		row.put("prevlno", info.get("prevlno").toString());
		row.put("nextlno", info.get("nextlno").toString());
		
		db.insertChapter(row);
		db.close();
		
		
	}
	
	
	@Override
	public final void run() {
		
		// A cmd under 5 characters counts as invalid; DownloadHandler uses the same bound when it
		// decides whether a next chapter exists.
		if(requestUrl == null || cmd == null || requestUrl.length() < 5 || cmd.length() < 5)
		{
			this.sendMessage(2, null);
			return ;
		}
		// cachePath depends only on cmd, so a later task for the same chapter checks the same
		// file; outFile gets a fresh name on every run.
		String cachePath = AppConfig.chapterDataDir +"bookchapterdata"+cmd;
		String outFile = AppConfig.tempDir+UUID.randomUUID().toString()+".tmp";
		
		BookDatabase db = new BookDatabase(context);
		
		Map info = db.findChapterByCmd(cmd);
		db.close();
		XmlListService service = new XmlListService(new BookXmlHandler());
		
		// A stored record that already knows the next chapter, and whose text file is still there,
		// is returned as is
		if(info.isEmpty())
		{
			
		}else if(info.containsKey("nextcmd") && info.get("nextcmd").equals("") == false
				&& FileUtility.fileExists(NovelSiteConfig.chapterDir+cmd+".txt"))
		{
			this.sendMessage(0, info);
			return ;
		}
		
		// Try the locally cached chapter data first
		if(FileUtility.fileExists(cachePath) && service.load(outFile, cachePath) == 1)
		{
			List result = service.getResult();
			if(result!=null && result.size() > 0)
			{
				// Only the first map in the first result's subdata is used, and its content
				// becomes the chapter text.
				List subdata = (List) ((Map)result.get(0)).get("subdata");
				if(((Map)subdata.get(0)).isEmpty() == false)
				{
					try {
						
						FileUtility.writeText(((Map)subdata.get(0)).get("content").toString(), 
								NovelSiteConfig.chapterDir+cmd+".txt", "utf-8");
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					((Map)subdata.get(0)).put("cmd", cmd);
					this.saveChapter((Map) subdata.get(0));
					this.sendMessage(0, subdata.get(0));
					
				
					return ;
				}
			}
		}
		
		String stFileName = SharePreferenceHelper.getSharepreferenceString(context, "ScriptSetting", "stfilename", "") ;
		String scriptPath = AppUtility.getFilePath(context, "/files/scripts/"+stFileName);
		
		// The script writes its result into outFile, which the second load then reads.
		LuaScriptRunner.runFunction(scriptPath, "pcall_get_book_android", AppConfig.tempDir+UUID.randomUUID().toString()+".tmp",
				outFile, requestUrl);
		
		if(service.load(outFile, cachePath) == 1)
		{
			List result = service.getResult();
			if(result!=null && result.size() > 0)
			{
				List subdata = (List) ((Map)result.get(0)).get("subdata");
				Map chapter = (Map) subdata.get(0);
				if(chapter.isEmpty() == false)
				{
					try {
						
						FileUtility.writeText(chapter.get("content").toString(), 
								NovelSiteConfig.chapterDir+cmd+".txt", "utf-8");
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					// cmd is added to the map before saving so that the map sent to the handler
					// carries it.
					chapter.put("cmd", cmd);
					this.saveChapter(chapter);
					this.sendMessage(0, chapter);
					
				
					return ;
				}
					
				
			}
		}
		// Reached when the script output does not load or holds no chapter.
		sendMessage(1,null);
	}

}
