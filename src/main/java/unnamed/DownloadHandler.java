/*
 * Receives each fetch result for a ChapterDownloadManager and chooses the next fetch. After a
 * fetched chapter it follows that chapter's next link, unless the book's limit is reached or no
 * link exists. After a failure it drops the head book. Then it stops the manager on an empty queue
 * or starts the next fetch.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.calbedor.tools.android.Logger;

import java.util.Map;

final class DownloadHandler extends Handler
{
	final ChapterDownloadManager manager ;
	DownloadHandler(ChapterDownloadManager manager)
	{
		this.manager = manager ;
	}
	
	@Override
	public final void handleMessage(Message msg1)
	{
				
		super.handleMessage(msg1);
		
		// This must happen first, because startChapterDownload builds a new task only when
		// downloader is null.
		if(manager.downloader != null)
		{
			manager.downloader.stop();
			manager.downloader = null ;
		}
		
		String cmd=null,url=null,lno=null ;
		
		String id = null , md = null, key = null; 
		
		
		
		Map pd = (Map) msg1.obj ;
	
		switch (msg1.what) 
		{
			case 0:
			{// 一章下载完成
				
				manager.count++;
				// A next command under 5 characters counts as none, the same bound
				// ChapterFetchTask applies to cmd.
				if ( manager.count > manager.maxCount-1 || pd.containsKey("nextcmd") == false
					
					||pd.get("nextcmd").toString().length() < 5) 
				{
					Logger.log("ManagerChapterDownload", "进行到下一条记录");
					
					manager.count = 0;
					manager.queue.remove(0);
					
				} 
				else 
				{
					
					
					Map check = (Map) manager.queue.get(0);
					
					id = check.get("id").toString();
					md = check.get("md").toString();
					
					
					cmd = pd.get("nextcmd").toString();
					url = pd.get("nexturl").toString();
					lno = pd.get("nextlno").toString();
					
					
					
					key = check.get("key").toString();
					
					
				}
				
			}
			break;
			
			case 1:
			{
				// 下载失败
				Logger.log("ManagerChapterDownload", "下载出错了");
				
				manager.count = 0;
				manager.queue.remove(0);
			}
			break;

			case 2:
			{

				
			}
			break;
		}
		
		if(manager.queue.size() == 0)
		{
			Logger.log("ManagerChapterDownload", "队列空了");			
			ChapterDownloadManager.stopManager(manager);
		}
		else
		{
			BookDatabase db ;
			// cmd is still null after a book was dropped, or after message 2, which removes
			// nothing and so restarts the same head book from its stored chapter.
			if(cmd == null)
			{
				Map check = (Map) manager.queue.get(0);
				db = new BookDatabase(manager.context);
				Map map1 = db.findChapterByCmd(check.get("cmd").toString());
				db.close();
				// A book without a stored chapter is dropped like a failed one.
				if(map1.isEmpty())
				{
					sendEmptyMessage(1);
					return;
				}
				
				id = check.get("id").toString();
				md = check.get("md").toString();
				cmd = check.get("cmd").toString();
				url = map1.get("kurl").toString();
				lno = map1.get("lno").toString();
				
				key = check.get("key").toString();
			}
			
			
			
			manager.startChapterDownload(id, md, cmd, url, lno, key);
		}		
		
	}
};
