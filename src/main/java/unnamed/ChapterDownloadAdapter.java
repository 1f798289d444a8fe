/*
 * Shows chapter download rows, each backed by a map whose "cmd" names a cached text file and whose
 * "downloaded" holds 0, 1 or 2. The constructor binds to DownloadChapterService so the connection
 * can fill downloadService, and unbind releases that binding. Each bound row gets a
 * DownloadClickListener that shares the row's map, icon and progress bar.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.R;
import com.calbedor.esbook.service.DownloadChapterService;
import com.calbedor.esbook.service.DownloadServiceApi;
import com.calbedor.tools.FileUtility;

import java.util.List;
import java.util.Map;

public final class ChapterDownloadAdapter extends ECFSimpleAdapter {
	
	Context context;
	/**
	 * Null until onServiceConnected runs; clicks before then still mark the row but skip
	 * addChapter.
	 */
	DownloadServiceApi downloadService = null;	
	ServiceConnection connection = new DownloadServiceConnection(this);
	
	public ChapterDownloadAdapter(Context context, List<Map<String, Object>> data,
			String[] from, int[] to, int[] itemBackgroundColor) {
		super(context, data, R.layout.download_list_row,from,to,itemBackgroundColor);
		this.context = context;
		Intent i = new Intent(this.context,DownloadChapterService.class);
		this.context.bindService(i, connection, Context.BIND_AUTO_CREATE);		
	}
	
	public final void unbind(){
        this.context.unbindService(connection);      		
	}
	
	@Override
	public final void bindView(View view,Object item){
		super.bindView(view, item);
		
		LinearLayout root = (LinearLayout)view.findViewById(R.id.dlrootlayout);
		ImageView  imageView = (ImageView)view.findViewById(R.id.dlimageview);
		ProgressBar pb = (ProgressBar)view.findViewById(R.id.dlprogressbar);
		// The cast assumes every item is a map with String keys.
		Map<String,Object> map = (Map<String,Object>)item;
		
		Object obj = map.get("cmd");
		// A missing cmd becomes "", which makes the checked file name chapterDir + ".txt".
		String cmd = (obj == null? "" : obj.toString());
		obj = map.get("downloaded");
		String downloaded = (obj == null ? "0" : obj.toString());
		// State "1" shows the progress bar; any other value shows the icon.
		if (downloaded.equals("1")){
		    imageView.setVisibility(View.GONE);
		    pb.setVisibility(View.VISIBLE);   
		}else{
		    pb.setVisibility(View.GONE);
		    imageView.setVisibility(View.VISIBLE);
		}		
		
		// A cache file on disk sets the map to 2 and shows the finish icon, whatever state was
		// stored.
		if (NovelSiteConfig.chapterDir != null && FileUtility.fileExists(NovelSiteConfig.chapterDir + cmd + ".txt")){
			map.put("downloaded", 2);
			imageView.setImageResource(R.drawable.finish);
		}else{
		    imageView.setImageResource(R.drawable.download);
		}
				
	    root.setOnClickListener(new DownloadClickListener(this,downloaded,map,imageView,pb,cmd));
		
		
	}

}
