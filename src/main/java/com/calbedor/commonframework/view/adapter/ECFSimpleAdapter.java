package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calbedor.commonframework.thread.ImageRunnable;
import com.calbedor.tools.HttpUtility;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter with alternating row colours (R.color ids), a row number for a "num" column the
 * row does not fill, images loaded from http URLs, and a bindView hook for subclasses.
 */
public class ECFSimpleAdapter extends SimpleAdapter {
	public Context mContext;
	private String[] from;
	private int[] to;
	private int[] rowColors;

	public ECFSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int[] rowColors) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.from = from;
		this.to = to;
		this.rowColors = rowColors;
	}

	public ECFSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			String[] from, int[] to) {
		// Uses the platform's one-line list item and no row colours.
		this(context, data, android.R.layout.simple_list_item_1, from, to, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// rowColors holds colour resource ids. With two of them, rows 0, 2 and 4 take the first.
		if (rowColors != null)
			view.setBackgroundColor(mContext.getResources().getColor(
					rowColors[position % rowColors.length]));
		Map item = (Map) getItem(position);
		for (int i = 0; i < from.length; i++) {
			// The number is 1-based: position 0 shows "1". A null "num" value counts as not
			// filled.
			if ("num".equals(from[i]) && item.get("num") == null) {
				View numView = view.findViewById(to[i]);
				if (numView instanceof TextView)
					((TextView) numView).setText(String.valueOf(position + 1));
			}
		}
		// This runs last, so a subclass can override anything bound above, the row number
		// included.
		bindView(view, item);
		return view;
	}

	/**
	 * Called for every row after the values are bound; item is the row's map.
	 */
	public void bindView(View view, Object item) {
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		if (HttpUtility.isUrl(value)) {
			// The tag marks which URL the view waits for, since list rows reuse their views.
			v.setTag(value);
			// One thread per bound image. The handler is made here on the calling thread, so
			// results arrive on that thread's looper.
			new Thread(new ImageRunnable(new ImageLoadHandler(v, value), value)).start();
		} else {
			// Non-URL values take SimpleAdapter's own handling, as a resource id or a URI.
			super.setViewImage(v, value);
		}
	}

	/**
	 * Sets the loaded bitmap (message 1) if the view still waits for that URL.
	 */
	static final class ImageLoadHandler extends Handler {
		private final ImageView imageView;
		private final String url;

		ImageLoadHandler(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		public void handleMessage(Message msg) {
			// A view reused for another URL ignores this bitmap.
			if (msg.what == 1 && url.equals(imageView.getTag()))
				imageView.setImageBitmap((Bitmap) msg.obj);
		}
	}
}
