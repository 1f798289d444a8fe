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

/**
 * Resolves one chapter and reports it through message codes: 0 with the chapter map, 1 when
 * nothing could be loaded, 2 when the request values are too short to use.
 */
public final class ChapterFetchTask extends BaseRunnable
{
	String cmd = null ;
	String sign = null ;
	String bookKey = null ;
	String id = null ;
	String md = null ;
	Context context ;
	
	String lno = null ;
	String url = null ;
	
	Map pendingData = null ;
	
	Map cachedData = null ;
	
	public ChapterFetchTask(Handler handler , Context ctx ,String aId , String aMd  , String aLno , String aUrl , String cmd , String aSign)
	{
		super(handler);
		this.cmd = cmd ;
		this.id = aId ;
		this.md = aMd ;
		// The page URL argument is kept as bookKey and stored as "kurl" with each chapter, while
		// the url field receives the sign argument.
		this.bookKey = aUrl ;
		
		this.lno = aLno ;
		this.url = aSign ;
		// The request string is built from the site templates; run() only proceeds when it has at
		// least 5 characters.
		this.sign = TextUtility.formatTemplate(NovelSiteConfig.chapterUrl, NovelSiteConfig.sid,aUrl,cmd,aId,aMd,aSign,aLno);
		
		
		context = ctx;
	}
	
	// Stores the chapter and its neighbours only when both links are known
	private void saveChapter(Map info)
	{
		
		// Every other key read below must also be present, or toString() throws.
		if(!info.containsKey("prevcmd") || !info.containsKey("nextcmd"))return ;
		
		BookDatabase db = new BookDatabase(context);
		
		Map info2 = new HashMap();
		info2.put("cmd", cmd);
		info2.put("title", info.get("title").toString());
		info2.put("kurl", bookKey);
		info2.put("lno", info.get("lno").toString());
		
		info2.put("id", id);
		info2.put("md", md);
		info2.put("prevcmd", info.get("prevcmd").toString());
		info2.put("nextcmd", info.get("nextcmd").toString());
		info2.put("prevurl", info.get("prevurl").toString());
		info2.put("nexturl", info.get("nexturl").toString());
		info2.put("prevlno", info.get("prevlno").toString());
		info2.put("nextlno", info.get("nextlno").toString());
		
		db.insertChapter(info2);
		db.close();
		
		
	}
	
	
	@Override
	public final void run() {
		
		// Both values under 5 characters are treated as unusable and get code 2, which the handler
		// ignores without advancing the queue.
		if(sign == null || cmd == null || sign.length() < 5 || cmd.length() < 5)
		{
			this.sendMessage(2, null);
			return ;
		}
		// Per-command cache file; the UUID temp path is the output slot handed to both load
		// attempts.
		String filePath1 = AppConfig.chapterDataDir +"bookchapterdata"+cmd;
		String filePath = AppConfig.tempDir+UUID.randomUUID().toString()+".tmp";
		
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
		if(FileUtility.fileExists(filePath1) && service.load(filePath, filePath1) == 1)
		{
			List pd = service.getChapters();
			if(pd!=null && pd.size() > 0)
			{
				List pd1 = (List) ((Map)pd.get(0)).get("subdata");
				// Only the first chapter of the first group is used; an empty map falls through to
				// the script fetch.
				if(((Map)pd1.get(0)).isEmpty() == false)
				{
					try {
						
						FileUtility.writeText(((Map)pd1.get(0)).get("content").toString(), 
								NovelSiteConfig.chapterDir+cmd+".txt", "utf-8");
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					((Map)pd1.get(0)).put("cmd", cmd);
					this.saveChapter((Map) pd1.get(0));
					this.sendMessage(0, pd1.get(0));
					
				
					return ;
				}
			}
		}
		
		String stFileName = SharePreferenceHelper.getSharepreferenceString(context, "ScriptSetting", "stfilename", "") ;
		String scriptPath = AppUtility.getFilePath(context, "/files/scripts/"+stFileName);
		
		// The script writes its result into filePath, which the second load then reads.
		LuaScriptRunner.runFunction(scriptPath, "pcall_get_book_android", AppConfig.tempDir+UUID.randomUUID().toString()+".tmp",
				filePath, sign);
		
		if(service.load(filePath, filePath1) == 1)
		{
			List pd = service.getChapters();
			if(pd!=null && pd.size() > 0)
			{
				List pd1 = (List) ((Map)pd.get(0)).get("subdata");
				Map pd2 = (Map) pd1.get(0);
				if(pd2.isEmpty() == false)
				{
					try {
						
						FileUtility.writeText(pd2.get("content").toString(), 
								NovelSiteConfig.chapterDir+cmd+".txt", "utf-8");
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					pd2.put("cmd", cmd);
					this.saveChapter(pd2);
					this.sendMessage(0, pd2);
					
				
					return ;
				}
					
				
			}
		}
		// Code 1 covers a missing cache and a script result with no chapter alike.
		sendMessage(1,null);
	}

}
