package com.calbedor.commonframework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calbedor.esbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu inflated from a layout named at run time; the layout holds the five item views
 * search, recommended, ranklist, category and bookshelf.
 */
public class BottomMenuView {
	protected Context context;
	protected View rootView;
	/**
	 * The five item ImageViews, in the order search, recommended, ranklist, category, bookshelf.
	 */
	public List menuIcons = new ArrayList();

	public BottomMenuView(Context context, String layoutName) {
		this.context = context;
		loadLayout(layoutName);
	}

	protected void loadLayout(String layoutName) {
		// An unknown layout name yields id 0, and inflating id 0 throws.
		int layoutId = context.getResources().getIdentifier(layoutName,
				"layout", context.getPackageName());
		// It is inflated without a parent, so the root's layout_ attributes apply only once a
		// caller adds it to one.
		rootView = LayoutInflater.from(context).inflate(layoutId, null);
		menuIcons = new ArrayList();
		// Each id must be in the layout, or a null entry fails when a listener is set.
		menuIcons.add(rootView.findViewById(R.id.search));
		menuIcons.add(rootView.findViewById(R.id.recommended));
		menuIcons.add(rootView.findViewById(R.id.ranklist));
		menuIcons.add(rootView.findViewById(R.id.category));
		menuIcons.add(rootView.findViewById(R.id.bookshelf));
	}

	public View getView() {
		return rootView;
	}

	/**
	 * A tap on an item passes the item's view id to the listener.
	 */
	public void setMenuItemClickListener(final OnMenuItemClickListener listener) {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onMenuItemClick(view.getId());
			}
		};
		// One listener serves all five items, and calling again replaces it on each.
		for (int i = 0; i < menuIcons.size(); i++)
			((View) menuIcons.get(i)).setOnClickListener(clickListener);
	}
}
