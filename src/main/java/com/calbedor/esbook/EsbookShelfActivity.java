/*
 * Shows the bookshelf: a list of saved books read from BookDatabase, a search box that launches
 * the search result screen, and a five-tab bottom menu. The listener fields are built during field
 * initialization with this activity, and onCreate attaches them and opens the database. onResume
 * queries the database again each time the screen returns and refills the one list the adapter
 * shares. onDestroy clears that list and closes the database, so onCreate must have run before
 * either of them.
 */
package com.calbedor.esbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.commonframework.view.OnMenuItemClickListener;
import com.calbedor.esbook.util.DebugLog;
import com.calbedor.esbook.view.BookShelfViewBinder;
import com.calbedor.esbook.view.EsbookBaseActivity;
import com.calbedor.esbook.view.ui.EsbookBottomMenu;
import com.calbedor.tools.HttpUtility;
import com.calbedor.tools.TextUtility;

import java.util.List;

import unnamed.BookDatabase;
import unnamed.NovelSiteConfig;
import unnamed.OfferListAdapter;

public class EsbookShelfActivity extends EsbookBaseActivity {
	protected ImageView searchButton;
	protected AutoCompleteTextView searchInput;

	/**
	 * This is the first non-null query result; after that only its contents are replaced, because
	 * the adapter keeps this same list object.
	 */
	protected List bookList;
	protected OfferListAdapter shelfAdapter;
	protected ListView bookListView;
	protected EsbookBottomMenu shelfMenu;

	BookDatabase bookDb;
	protected View.OnClickListener searchClickListener = new ShelfClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ShelfLongClickListener(this);
	protected AdapterView.OnItemClickListener itemClickListener = new ShelfItemClickListener(this);
	private OnMenuItemClickListener menuItemClickListener = new TabSwitchListener(this);

	/**
	 * Builds the URL of page 1 of a book's chapter list from the site's template and sid.
	 */
	static String buildChapterListUrl(String bookId, String md, String bookKey) {
		return TextUtility.formatTemplate(NovelSiteConfig.chapterListUrl, NovelSiteConfig.sid, bookId, md, bookKey, Integer.valueOf(1));
	}

	// 书架为空或位置无效时的提示
	static void showNoBookTip(EsbookShelfActivity activity) {
		activity.showMessage(R.string.nobook_exception);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf_layout);
		bookListView = (ListView) findViewById(R.id.bookshelf);
		bookListView.setOnItemClickListener(itemClickListener);
		bookListView.setOnItemLongClickListener(itemLongClickListener);
		searchInput = (AutoCompleteTextView) findViewById(R.id.shelf_search_input);
		searchButton = (ImageView) findViewById(R.id.shelf_search_button);
		if (searchButton != null)
			searchButton.setOnClickListener(searchClickListener);

		//Tab功能界面
		//底部标签导航,3依次为（书架、书城、书源、榜单、分享）
		shelfMenu = new EsbookBottomMenu(this, "ecfbottom_menu_layout_noad");

		// Without a network connection the offline variant of the menu layout is used instead.
		if(!HttpUtility.isNetwork(this)) {
			shelfMenu = new EsbookBottomMenu(this, "ecfbottom_menu_layout_noad_offline");
		} else {
			shelfMenu = new EsbookBottomMenu(this, "ecfbottom_menu_layout_noad");
		}

		LinearLayout menuLayout = (LinearLayout) findViewById(R.id.shelf_bottom_menu_layout);
		// The container is cleared first so that it holds only this menu's view.
		menuLayout.removeAllViews();

		menuLayout.addView(shelfMenu.getView(), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));


		shelfMenu.setMenuItemClickListener(menuItemClickListener);

		((ImageView) shelfMenu.menuIcons.get(0)).setBackgroundResource(R.drawable.bookshelf);
		((ImageView) shelfMenu.menuIcons.get(1)).setBackgroundResource(R.drawable.bookcity);
		((ImageView) shelfMenu.menuIcons.get(2)).setBackgroundResource(R.drawable.source);
		((ImageView) shelfMenu.menuIcons.get(3)).setBackgroundResource(R.drawable.rank);
		((ImageView) shelfMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.shareapp);

		// Opened here, queried in onResume and closed in onDestroy.
		bookDb = new BookDatabase(this);

		DebugLog.debug(this.logTag, "EsbookShelfActivity enter");
	}

	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.shelf_layout));
		// Clearing bookList also empties the adapter's data, since both hold the same list object.
		if (bookList != null)
			bookList.clear();
		shelfAdapter = null;
		bookDb.close();
		super.onDestroy();
	}

	/**
	 * An empty query only shows a tip. Otherwise the text goes to EsbookSearchResultActivity under
	 * "key", with "fromwhere" set to 4, and the box is cleared after the launch so it is empty
	 * when the user returns.
	 */
	protected final void startSearch(Context context) {
		int fromWhere = 4;
		String text = searchInput.getText().toString();
		if (text.length() == 0) {
			showMessage(R.string.search_empty_tips);
		} else {
			Intent intent = new Intent(context, EsbookSearchResultActivity.class);
			intent.putExtra("key", text);
			intent.putExtra("fromwhere", fromWhere);
			startActivity(intent);
			searchInput.setText("");
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom menu. Every key, the menu key included, is still passed
		// to the superclass, and its result is returned.
		switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                shelfMenu.toggleMenu();
                break;
            default:
                break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ImageView) shelfMenu.menuIcons.get(4)).setBackgroundResource(R.drawable.shareapp);

		// Runs on every return to the screen, so books added or removed elsewhere appear here. A
		// null result leaves both the list and the adapter untouched.
		List list = bookDb.queryBookInfoList(null, null);
		if (list != null) {
			if (bookList == null)
				bookList = list;
			else {
				// Refilling in place keeps the adapter's reference valid; assigning a new list
				// here would leave the adapter showing the old rows.
				bookList.clear();
				bookList.addAll(list);
			}

			if (shelfAdapter == null) {
				// The key and view-id arrays are given in matching order, so "title" appears
				// twice: once for novel_title and once for novelid.
				shelfAdapter = new OfferListAdapter(this, bookList,
						new String[] { "title", "author", "info", "latest", "title", "hasnew", "hastrace", "num" },
						new int[] { R.id.novel_title, R.id.novelauthor, R.id.noveldesc, R.id.novellatest, R.id.novelid, R.id.novelhasnew,
						R.id.novelhastrace, R.id.noveltype }, new int[] { R.color.list_item_bg_even, R.color.list_item_bg_odd });
				shelfAdapter.setViewBinder(new BookShelfViewBinder());
				bookListView.setAdapter(shelfAdapter);
			} else {
				// Later visits only notify the adapter, because bookList was already refilled in
				// place.
				shelfAdapter.notifyDataSetChanged();
			}
		}
	}
}
