/*
 * Routes a tap on a list row to the next screen, picked by the runtime class of the list view's
 * context. Search, recommendation, ranking, category-detail and recommended-book lists open the
 * search-result screen with a keyword. Category lists open the category detail list, search
 * results open book info, chapter lists open the reader, and other-source lists open the chapter
 * list. Each row is a Map in activity.items, read by keys such as title, url, md and id.
 * Afterwards activity.addTitle receives the row title (null where a branch sets none), and the
 * Intent, if one was built, is started.
 */
package com.calbedor.esbook.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.esbook.EsbookBookInfoActivity;
import com.calbedor.esbook.EsbookCategoryDetailListActivity;
import com.calbedor.esbook.EsbookCategoryListActivity;
import com.calbedor.esbook.EsbookChapterListActivity;
import com.calbedor.esbook.EsbookOtherBookSourceActivity;
import com.calbedor.esbook.EsbookRankListActivity;
import com.calbedor.esbook.EsbookReadNetworkBookActivity;
import com.calbedor.esbook.EsbookRecommendedActivity;
import com.calbedor.esbook.EsbookRecommendedBookActivity;
import com.calbedor.esbook.EsbookSearchActivity;
import com.calbedor.esbook.EsbookSearchResultActivity;
import com.calbedor.esbook.R;
import com.calbedor.esbook.util.ScriptSession;
import com.calbedor.tools.android.Logger;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BookDatabase;

//点击每一列表项的处理
final class EsbookLuaListItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Owning list activity; it supplies items, logTag, the launching Intent and the title and link
	 * helpers used below.
	 */
	final EsbookLuaListActivity activity;

	EsbookLuaListItemClickListener(EsbookLuaListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Rows are read through raw Map casts, so key lookups are unchecked; a missing key fails at
	 * toString().
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		/**
		 * 根据列表所在Activity的类型决定跳转到哪一个界面
		 */
		Logger.log(activity.logTag, "position=" + position);
		 String name = null;
		// Valid positions are 0 to items.size()-1; with 5 items, position 5 or -1 shows an error
		// toast and nothing else happens.
		if (position < 0 || position > activity.items.size() - 1) {
			Toast.makeText(activity, R.string.esbook_select_error,
					2).show();
			return;
		}

		Intent intent = null;
		// Branches test the AdapterView's context rather than the activity field, and the first
		// matching instanceof wins.
		Context c = parent.getContext();
		if (c instanceof EsbookSearchActivity) {// 搜索
			intent = new Intent(activity, EsbookSearchResultActivity.class); // 到搜索结果
			intent.putExtra("key", ((Map) this.activity.items.get(position)).get("title")
					.toString());
			name = ((Map) activity.items.get(position)).get("title").toString();
			// fromwhere tags the origin for the result screen: 0 search, 1 recommended, 2 rank, 3
			// category detail; later branches forward their own fromWhere field.
			intent.putExtra("fromwhere", 0);
		} else if (c instanceof EsbookRecommendedActivity) {// 推荐
			intent = new Intent(activity, EsbookSearchResultActivity.class); // 到搜索结果
			String tmp = ((Map) this.activity.items.get(position)).get("title").toString();
			// 去除《。。。》
			String res = tmp;
			// The non-greedy pattern takes only the first 《...》 span; a title "Pick《Book:Part》"
			// gives "Book:Part", and a title without brackets is used whole.
			Pattern p = Pattern.compile("《[\\s\\S]+?》");
			Matcher m = p.matcher(tmp);
			if (m.find()) {
				String group = m.group();
				group = group.replaceAll("《", "").replaceAll("》", "");
				res = group;
			}
			// 对冒号的处理
			if (res.indexOf("：") > 0) {
				res = res.substring(res.indexOf("：") + 1);
			} else if (res.indexOf(":") > 0) {
				res = res.substring(res.indexOf(":") + 1);
			}
			intent.putExtra("key", res);
			name = ((Map) activity.items.get(position)).get("title").toString();
			intent.putExtra("fromwhere", 1);
		} else if (c instanceof EsbookRankListActivity) {// 排行榜，需要搜索结果
			intent = new Intent(activity, EsbookSearchResultActivity.class); // 到搜索结果
			intent.putExtra("key", ((Map) this.activity.items.get(position)).get("title")
					.toString());
			name = ((Map) activity.items.get(position)).get("title").toString();
			intent.putExtra("fromwhere", 2);
		} else if (c instanceof EsbookCategoryListActivity) {// 分类
			// Category rows forward their url as resoucesuri and their title as key; no fromwhere
			// is set on this path.
			intent = new Intent(activity, EsbookCategoryDetailListActivity.class);
			intent.putExtra("resoucesuri", ((Map) activity.items.get(position)).get("url")
					.toString());
			intent.putExtra("key", ((Map) this.activity.items.get(position)).get("title")
					.toString());
			name = ((Map) activity.items.get(position)).get("title").toString();
		} else if (c instanceof EsbookCategoryDetailListActivity) {// 分类明细
			intent = new Intent(activity, EsbookSearchResultActivity.class); // 到搜索结果
			intent.putExtra("key", ((Map) this.activity.items.get(position)).get("title")
					.toString());
			name = ((Map) activity.items.get(position)).get("title").toString();
			intent.putExtra("fromwhere", 3);
		} else if (c instanceof EsbookSearchResultActivity) {// 搜索结果
			// qq逻辑
			if (((Map) activity.items.get(position)).get("url").toString()
					.indexOf("3g.qq.com") > 0) {
				activity.handleQqLink();
			} else {
				intent = new Intent(activity, EsbookBookInfoActivity.class); 
				intent.putExtra("resoucesuri", ((Map) activity.items.get(position)).get("url")
						.toString());
				name = ((Map) activity.items.get(position)).get("title").toString();
				intent.putExtra("fromwhere",
						((EsbookSearchResultActivity) c).fromWhere);
			}
		} 
		else if (c instanceof EsbookChapterListActivity) {// 从章节列表到阅读
			// Chapter rows carry id, md, kurl, lno and cmd; the book fields (title, author, type,
			// info, key, latest, change) are copied from the Intent that opened the chapter list,
			// so the reader gets the same book context.
			intent = new Intent(activity, EsbookReadNetworkBookActivity.class); 
																				
			intent.putExtra("id", ((Map) this.activity.items.get(position)).get("id")
					.toString());
			intent.putExtra("md", ((Map) this.activity.items.get(position)).get("md")
					.toString());
			intent.putExtra("kurl", ((Map) this.activity.items.get(position)).get("kurl")
					.toString());
			intent.putExtra("lno", ((Map) this.activity.items.get(position)).get("lno")
					.toString());
			intent.putExtra("cmd", ((Map) this.activity.items.get(position)).get("cmd")
					.toString());
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("title") 
					+ ""); 
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("author")
					+ ""); 
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("type") 
					+ ""); 
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("info") 
					+ ""); 
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("key") 
					+ ""); 
			Logger.log(activity.logTag, activity.getIntent().getStringExtra("latest") 
					+ "");
			intent.putExtra("title", activity.getIntent().getStringExtra("title"));
			intent.putExtra("author", activity.getIntent().getStringExtra("author"));
			intent.putExtra("type", activity.getIntent().getStringExtra("type"));
			intent.putExtra("info", activity.getIntent().getStringExtra("info"));
			intent.putExtra("key", activity.getIntent().getStringExtra("key"));
			intent.putExtra("latest", activity.getIntent().getStringExtra("latest"));
			intent.putExtra("change", activity.getIntent()
					.getBooleanExtra("change",false));
			intent.putExtra("fromwhere",
					((EsbookChapterListActivity) c).fromWhere);
			name = ((Map) activity.items.get(position)).get("title").toString();
		} else if (c instanceof EsbookRecommendedBookActivity) {// 推荐的书
			intent = new Intent(activity, EsbookSearchResultActivity.class); // 到搜索结果

			String tmp = ((Map) this.activity.items.get(position)).get("title").toString();
			// Keeps the part before the first hyphen when it is past index 0: "Name-Author"
			// searches "Name", while "-X" or a title without a hyphen is searched whole.
			if (tmp.indexOf("-") > 0)
				intent.putExtra("key", tmp.substring(0, tmp.indexOf("-")));
			else
				intent.putExtra("key", tmp);
			intent.putExtra("fromwhere",
					((EsbookRecommendedBookActivity) c).fromWhere);
			name = ((Map) activity.items.get(position)).get("title").toString();
		} else if (c instanceof EsbookOtherBookSourceActivity) {// 其他源
			intent = new Intent(activity, EsbookChapterListActivity.class); // 到章节列表

			// Loads the stored book by the source screen's bookId and rebuilds the chapter-list
			// URL from the chosen row's md and the stored key, with page "1".
			BookDatabase bookdb = new BookDatabase(activity);
			String bookId = ((EsbookOtherBookSourceActivity) c).bookId;
			Map findBookById = bookdb.findBookById(bookId);

			String md = ((Map) this.activity.items.get(position)).get("md").toString();
			String key = findBookById.get("key").toString();
			String resoucesuriStr = ScriptSession.buildChapterListUrl(bookId, md, key,
					"1");
			intent.putExtra("resoucesuri", resoucesuriStr);
			intent.putExtra("title", findBookById.get("title").toString());
			intent.putExtra("author", findBookById.get("author").toString());
			intent.putExtra("type", findBookById.get("type").toString());
			intent.putExtra("info", findBookById.get("info").toString());
			intent.putExtra("key", key);
			intent.putExtra("latest", findBookById.get("latest").toString());
			intent.putExtra("id", findBookById.get("id").toString());
			intent.putExtra("md", md);
			// Unlike the chapter-list branch, which forwards whatever change it received, this
			// path always sets change to true.
			intent.putExtra("change", true);
			intent.putExtra("fromwhere",
					((EsbookOtherBookSourceActivity) c).fromWhere);
		}

		// 更改标题
		activity.addTitle(name);
		// intent is still null when no branch matched or the host-string case was taken.
		if (intent != null)
			activity.startActivity(intent);

	}
}
