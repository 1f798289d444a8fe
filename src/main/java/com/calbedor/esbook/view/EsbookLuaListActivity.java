/*
 * List screen base. initViews adds the list, search box and button on top of the base views,
 * wiring the item-click, scroll and button listeners before onViewsReady. The paging state (page
 * starting at 1, atListEnd, exhausted, loading) is shared with ListScrollListener.
 * ListScrollListener increments page and requests more data when scrolling stops on the last row.
 * search starts the result screen with the key and a code for the source screen.
 */
package com.calbedor.esbook.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.EsbookCategoryListActivity;
import com.calbedor.esbook.EsbookRecommendedActivity;
import com.calbedor.esbook.EsbookSearchResultActivity;
import com.calbedor.esbook.R;

import java.util.List;

import unnamed.NetworkTask;

public abstract class EsbookLuaListActivity extends EsbookLuaBaseActivity {
	public EsbookLuaListActivity() {

	}

	public List items;
	public ListView listView;
	public View footerView;

	@Override
	protected void initViews() {
		super.initViews();
		footerView = this.getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		listView=(ListView)this.findViewById(R.id.list);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		// The loading area and the search button share one click listener, so tapping the loading
		// area is handled by the same listener as a search tap.
		loadingContent.setOnClickListener(clickListener);
		searchInput = (AutoCompleteTextView) this
				.findViewById(R.id.search_input);
		searchButton=(ImageView)this.findViewById(R.id.search_button);
		// The search button is optional, but search reads searchInput without a null check, so it
		// needs a search_input view.
		if (searchButton != null) {
			searchButton.setOnClickListener(clickListener);
		}
		// Runs last, so subclasses see every view and listener already in place.
		onViewsReady();
	}

	protected final void search(Context context) {
		String key = searchInput.getText().toString();
		if (key.length() == 0) {
			showMessage(R.string.search_key_error);
		} else {
			Intent intent = new Intent(context, EsbookSearchResultActivity.class);
			// fromwhere is 0 by default, 1 from the recommended screen and 3 from the category
			// screen; a search from EsbookCategoryListActivity sends fromwhere=3.
			int searchfrom = 0;
			if (context instanceof EsbookRecommendedActivity) {
				searchfrom = 1;
			} else if (context instanceof EsbookCategoryListActivity) {
				searchfrom = 3;
			}
			intent.putExtra("key", key);
			intent.putExtra("fromwhere", searchfrom);
			// The key is added to history, and the box is cleared only after the result screen has
			// been started.
			addTitle(key);
			startActivity(intent);
			searchInput.setText("");
		}
	}

	/**
	 * Results from 3g.qq.com are a source the app cannot read; tapping one only shows a tip.
	 */
	void handleQqLink() {
		showMessage(R.string.esbook_select_error);
	}

	protected AutoCompleteTextView searchInput;
	protected ImageView searchButton;

	@Override
	protected void hideList() {
		listView.setVisibility(View.GONE);
	}

	@Override
	protected final void showList() {
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Once true, reaching the list end no longer triggers another page load.
	 */
	boolean exhausted = false;
	protected boolean atListEnd;
	protected ECFSimpleAdapter adapter;

	/**
	 * One-based page number; ListScrollListener increments it before requesting the next page.
	 */
	public int page = 1;
	protected AbsListView.OnScrollListener scrollListener = new ListScrollListener(
			this);
	protected AdapterView.OnItemClickListener itemClickListener = new EsbookLuaListItemClickListener(this);
	protected View.OnClickListener clickListener = new EsbookLuaListButtonListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Icons are reset on each resume, undoing any highlight left from an earlier menu tap.
		NetworkTask.initChapterDirectory();
		refreshMenuIcons();
	}

}
