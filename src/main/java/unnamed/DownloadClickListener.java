/*
 * Reacts to a tap on a chapter row by the state captured at bind time. "0" queues the chapter with
 * the download service, "2" asks before deleting its cache file, and "1" or any other value does
 * nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Map;

final class DownloadClickListener implements android.view.View.OnClickListener {
	final ChapterDownloadAdapter adapter;	
	private final String downloadState;
	private final Map item;
	private final ImageView icon;
	private final ProgressBar progressBar;
	private final String command;
	
	DownloadClickListener(ChapterDownloadAdapter adapter, String downloadState,Map item,ImageView icon,ProgressBar progressBar,String command){
		super();
		this.adapter = adapter;
		this.downloadState = downloadState;
		this.item = item;
		this.icon = icon;
		this.progressBar = progressBar;
		this.command = command;
	}
	
	public final void onClick(View v) {
		if (downloadState.equals("0")){
			// The row is marked queued before the service check. If downloadService is still null,
			// addChapter is skipped but the progress bar and toast still appear.
			item.put("downloaded", 1);
			icon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);				
			adapter.notifyDataSetChanged();
			if (adapter.downloadService != null)
				adapter.downloadService.addChapter(item);
			Toast.makeText(adapter.context, "加入下载队列", Toast.LENGTH_SHORT).show();
		} else if (downloadState.equals("2")){			
			new AlertDialog.Builder(adapter.context).setTitle("删除提示")
									 .setMessage("是否删除该章节的缓存文件")
									 .setPositiveButton("确定", new DeleteConfirmListener(this,command,item,icon,progressBar))
									 .setNegativeButton("取消", null)
									 .create().show();
		}		
	}
}
