/*
 * Opens a shelf book on tap. It first sets hasnew to 0 in the database and in the list row, then
 * looks up the cached chapter by cmd. If that record has kurl and lno, the reader opens; otherwise
 * the chapter list opens with an address built from id, md and key.
 */
package com.calbedor.esbook;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.esbook.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 条目单击监听器
 */
final class ShelfItemClickListener implements AdapterView.OnItemClickListener {

	final EsbookShelfActivity activity;
	
	ShelfItemClickListener(EsbookShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		DebugLog.log(activity.logTag, "position="+position);
		// A tap outside the list shows an error toast instead.
		if(position >=0 && position < activity.bookList.size()){
			Map<String, Object> updateInfoMap = new HashMap<String, Object>();
			// Only the hasnew column is updated, to 0.
			updateInfoMap.put("hasnew", 0);
			Map<String, String> tmpMap = (Map<String, String>)activity.bookList.get(position);
			if (tmpMap != null && tmpMap.size() >= 0) {
				Object tmpId = tmpMap.get("id");
				Object tmpMd = tmpMap.get("md");
				if (tmpId != null && tmpMd != null) {
					activity.bookDb.updateBookInfo(tmpId.toString(), tmpMd.toString(), updateInfoMap);
					((Map<String, String>)activity.bookList.get(position)).remove("hasnew");
					((Map<String, Object>)activity.bookList.get(position)).put("hasnew", 0);
					// Refresh so the adapter shows the row's new hasnew value.
					activity.shelfAdapter.notifyDataSetChanged();
					
					// Every extra is read from the shelf row with toString, so each of these keys
					// must be present.
					Intent intent = new Intent(activity, EsbookReadNetworkBookActivity.class);
					intent.putExtra("id", 
							((Map<String, String>)activity.bookList.get(position)).get("id").toString());
					intent.putExtra("md", 
							((Map<String, String>)activity.bookList.get(position)).get("md").toString());
					intent.putExtra("cmd", 
							((Map<String, String>)activity.bookList.get(position)).get("cmd").toString());
					intent.putExtra("title", 
							((Map<String, String>)activity.bookList.get(position)).get("title").toString());
					intent.putExtra("author", 
							((Map<String, String>)activity.bookList.get(position)).get("author").toString());
					intent.putExtra("type", 
							((Map<String, String>)activity.bookList.get(position)).get("type").toString());
					intent.putExtra("info", 
							((Map<String, String>)activity.bookList.get(position)).get("info").toString());
					intent.putExtra("latest", 
							((Map<String, String>)activity.bookList.get(position)).get("latest").toString());
					intent.putExtra("key", 
							((Map<String, String>)activity.bookList.get(position)).get("key").toString());
					// fromwhere is 4 on both paths.
					intent.putExtra("fromwhere", 4);
					
					// The chapter record keyed by cmd decides which screen opens.
					Map<String, Object> latestChapter = activity.bookDb.findChapterByCmd(((Map<String, String>)activity.bookList.get(position)).get("cmd").toString());
					// Both kurl and lno are required. An empty map, or one missing either key,
					// falls back to the chapter list.
					if(latestChapter.containsKey("kurl") && latestChapter.containsKey("lno")){
						intent.putExtra("kurl", latestChapter.get("kurl").toString());
						intent.putExtra("lno", latestChapter.get("lno").toString());
						activity.startActivity(intent);
					}else {
						Intent intent2 = new Intent(activity, EsbookChapterListActivity.class);
						// With no cached position, buildChapterListUrl rebuilds the chapter list
						// address from the row's id, md and key.
						intent2.putExtra("resoucesuri", EsbookShelfActivity.buildChapterListUrl(
								((Map<String, String>)activity.bookList.get(position)).get("id").toString(), 
								((Map<String, String>)activity.bookList.get(position)).get("md").toString(), 
								((Map<String, String>)activity.bookList.get(position)).get("key").toString()));
						intent2.putExtra("title", 
								((Map<String, String>)activity.bookList.get(position)).get("title").toString());
						intent2.putExtra("author", 
								((Map<String, String>)activity.bookList.get(position)).get("author").toString());
						intent2.putExtra("type", 
								((Map<String, String>)activity.bookList.get(position)).get("type").toString());
						intent2.putExtra("info", 
								((Map<String, String>)activity.bookList.get(position)).get("info").toString());
						intent2.putExtra("key", 
								((Map<String, String>)activity.bookList.get(position)).get("key").toString());
						intent2.putExtra("latest", 
								((Map<String, String>)activity.bookList.get(position)).get("latest").toString());
						intent2.putExtra("id", 
								((Map<String, String>)activity.bookList.get(position)).get("id").toString());
						intent2.putExtra("md", 
								((Map<String, String>)activity.bookList.get(position)).get("md").toString());
						intent2.putExtra("fromwhere", 4);
						activity.startActivity(intent2);
					}
					
				}
			}
			
		}else{
			// A position outside 0..size-1 shows the book error string and opens nothing.
			Toast.makeText(activity, R.string.ECFStringBookException, 2).show();
			return;
		}
	}
}
