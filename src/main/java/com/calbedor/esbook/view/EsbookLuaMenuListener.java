/*
 * Handles bottom-menu taps for EsbookLuaBaseActivity. Each of the five menu ids maps to one target
 * activity and logs a click tag under the activity's log tag. Any other id does nothing. Before
 * starting the target, it resets all five menu icons to their normal drawables. It reads
 * activity.bottomMenu, which initViews builds, so taps must arrive after initViews.
 */
package com.calbedor.esbook.view;

import android.content.Intent;
import android.widget.ImageView;

import com.calbedor.commonframework.view.OnMenuItemClickListener;
import com.calbedor.esbook.EsbookCategoryListActivity;
import com.calbedor.esbook.EsbookRankListActivity;
import com.calbedor.esbook.EsbookRecommendedActivity;
import com.calbedor.esbook.EsbookSearchActivity;
import com.calbedor.esbook.EsbookShelfActivity;
import com.calbedor.esbook.R;
import com.calbedor.esbook.util.DebugLog;

/**
 * 底部菜单点击事件监听处理类
 */
final class EsbookLuaMenuListener implements OnMenuItemClickListener {
	final EsbookLuaBaseActivity activity;

	EsbookLuaMenuListener(EsbookLuaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int id) {
		Intent intent = null;
		// The default branch leaves intent null, so an unknown id changes no icon and starts
		// nothing.
		switch (id) {
		case R.id.search:
			intent = new Intent(activity, EsbookSearchActivity.class);
			DebugLog.log(this.activity.logTag, "click0");
			break;
		case R.id.recommended:
			intent = new Intent(activity, EsbookRecommendedActivity.class);
			DebugLog.log(this.activity.logTag, "click1");
			break;
		case R.id.ranklist:
			intent = new Intent(activity, EsbookRankListActivity.class);
			DebugLog.log(this.activity.logTag, "click2");
			break;
		case R.id.category:
			intent = new Intent(activity, EsbookCategoryListActivity.class);
			DebugLog.log(this.activity.logTag, "click3");
			break;
		case R.id.bookshelf:
			intent = new Intent(activity, EsbookShelfActivity.class);
			DebugLog.log(this.activity.logTag, "click4");
			break;
		default:
			break;
		}
		// The resets assume menuIcons holds at least five ImageViews in the order search,
		// recommended, ranking, category, bookshelf.
		if (intent != null) {
			((ImageView)activity.bottomMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.search_ic);
			((ImageView)activity.bottomMenu.menuIcons.get(1)).setBackgroundResource(R.drawable.recommended_ic);
			((ImageView)activity.bottomMenu.menuIcons.get(2)).setBackgroundResource(R.drawable.ranking_ic);
			((ImageView)activity.bottomMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.cat_ic);
			((ImageView)activity.bottomMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.bookshelf_ic);
			activity.startActivity(intent);
		}
	}
}
