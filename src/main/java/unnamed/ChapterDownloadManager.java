/*
 * Fetches chapters ahead for books marked as traced, at most ten of them, one book after another.
 * run() fills the queue and starts the first book. Each ChapterFetchTask reports to
 * DownloadHandler, which picks the next chapter or book, calls startChapterDownload again and
 * shares count, queue and downloader with this class. When the queue empties, the handler sets
 * mStop, and run() stops the last task and sends 0 through mHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.calbedor.commonframework.thread.BaseRunnable;
import com.calbedor.tools.RandomUtil;
import com.calbedor.tools.android.Logger;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class ChapterDownloadManager extends BaseRunnable {
	Context context;
	
	ChapterFetchTask downloader = null ;	
	int count = 0 ;
	/**
	 * Chapters fetched per book before the queue moves on; the constructor replaces it with the
	 * stored preference, whose default is "5".
	 */
	int maxCount = 10 ;
	
	Vector queue = new Vector();
	
	public ChapterDownloadManager(Context ctx, Handler aListener) {
		super(aListener);
		context = ctx;
		String buffer = SharePreferenceHelper.getSharepreferenceString(context,"com.calbedor.esbook_preferences", "downloadchapter_section", "5");
		maxCount = RandomUtil.parseInt(buffer, -1);
		
	}
	/**
	 * Built together with the manager, so by the Android Handler default its messages run on the
	 * looper of the thread that creates the manager, not on the fetch threads.
	 */
	private Handler handler = new DownloadHandler(this);
	
	// Lets the handler end the waiting loop in run()
	static void stopManager(ChapterDownloadManager manager) {
		manager.mStop = true;
	}
	
	public void startChapterDownload(String id, String md,String cmd, String kurl, String lno, String bookKey)
	{
		if(cmd == null || bookKey == null)
		{
			handler.sendEmptyMessage(1);
			return ;
		}	
				
		Logger.log("ManagerChapterDownload","current:id="+id+" nextcmd="+cmd+" nextlno="+lno);
		
		// DownloadHandler clears downloader before each of its calls, so a new task with these
		// arguments is built here.
		if(downloader == null)
			downloader =new ChapterFetchTask(handler, context, id, md, lno, kurl, cmd, bookKey);

		new Thread(downloader).start();
	}

	@Override
	public final void run() {
		
		BookDatabase db = new BookDatabase(context);
		
		List data = db.queryBookInfoList("hastrace = ?", new String[]{"1"});
		if(data != null && data.isEmpty() == false)
		{
			Map map ;
			int size = data.size();
			if(size > 10)size = 10 ;
			
			for(int i=0;i<size;i++)
			{
				map = (Map)data.get(i);
				
				Map info = new HashMap();
				info.put("cmd", map.get("cmd").toString());
				info.put("key", map.get("key").toString());
				info.put("id", map.get("id").toString());
				info.put("md", map.get("md").toString());
				
				 queue.add(info);
			}
		}
			
		if(queue.size() != 0)
		{
			// Counts the first chapter of the first book. With maxCount 5 the handler moves on
			// once count reaches 5, so this book moves on after four finished chapters, and later
			// books, reset to 0, after five.
			count++;
			
			Map map = (Map) queue.get(0);
			// The first book needs a stored chapter for its command; without one there is no kurl
			// or lno to fetch from, and the book is dropped as a failed one.
			Map map1 = db.findChapterByCmd(map.get("cmd").toString());
			db.close();
			
			if(map1.isEmpty())
				handler.sendEmptyMessage(1);
			else
				this.startChapterDownload(map.get("id").toString(),
						map.get("md").toString(),
						map.get("cmd").toString(),
						map1.get("kurl").toString(), 
						map1.get("lno").toString(), 
					
						map.get("key").toString());
		}
		else
		{
			db.close();
			this.mStop = true;
		}
		

		// whole book cache thread end here

		while(this.mStop == false)
		{
			SystemClock.sleep(1000);
		}

		if(downloader != null)
		{
			downloader.stop();
			downloader = null;
		}

		queue.clear();
		queue = null ;
		if(mHandler != null)
			mHandler.sendEmptyMessage(0);

		Logger.log("ManagerChapterDownload","章节缓存全部结束");

	}

}
