/*
 * Handles the confirm button of the delete dialog opened from a downloaded row. It deletes
 * chapterDir + command + ".txt" and, on success, puts the row back to state "0" and refreshes the
 * list through the parent's adapter.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calbedor.tools.FileUtility;

import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DownloadClickListener parent;
	private final String command;
	private final Map item;
	private final ImageView icon;
	private final ProgressBar progressBar;
	
	DeleteConfirmListener(DownloadClickListener parent, String command, Map item, ImageView icon, ProgressBar progressBar){
		super();
		this.parent = parent;
		this.command = command;
		this.item = item;
		this.icon = icon;
		this.progressBar = progressBar;
	}	
	
	/**
	 * The row is reset only if the file was really deleted. With no chapterDir, nothing
	 * changes.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// The short-circuit keeps deleteFile from being called with a path built on a null
		// chapterDir.
		boolean r = (NovelSiteConfig.chapterDir != null && FileUtility.deleteFile(NovelSiteConfig.chapterDir + command + ".txt"));
		if (r)
		{
			item.put("downloaded", "0");
			icon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			parent.adapter.notifyDataSetChanged();
		}
	}
}
