/*
 * Binds bookshelf list rows. A type icon is chosen from the bound text, and a new-update marker is
 * hidden when that text is "0". A cover image is loaded from a cached file keyed by a hash of the
 * cleaned title. Views with any other id return false, so the adapter's default binding handles
 * them.
 */
package com.calbedor.esbook.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.calbedor.esbook.R;
import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.UrlUtility;

import unnamed.AppConfig;

public class BookShelfViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		switch (view.getId()) {
		case R.id.noveltype:
			if (textRepresentation.equals("0")) {
				view.setBackgroundResource(R.drawable.bookshelf_novel_ico);
			} else {
				view.setBackgroundResource(R.drawable.bookshelf_comic_ico);
			}
			return true;
		case R.id.novelhasnew:
			if (textRepresentation.equals("0")) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			return true;
		case R.id.novelid:
			// Brackets are removed before the hyphen search, so "《Title》-Author" becomes
			// "Title-Author", then p is 5 and the result is "Title"; a title that starts with "-"
			// is kept whole.
			String title = textRepresentation.replaceAll("《", "").replaceAll("》",
     				"");
			int p = title.indexOf("-");
			if (p > 0) {
				title = title.substring(0, p);
			}
			// The cover cache file is tempDir plus the title hash plus ".pic"; when no bitmap
			// comes back, the default cover drawable is shown.
			Bitmap b = ImageUtility.getBitmap(AppConfig.tempDir
					+ UrlUtility.hash(title) + ".pic",
					null);
			if (b != null) {
				((ImageView)view).setImageBitmap(b);
			} else {
				((ImageView)view).setImageResource(R.drawable.bookcover);
			}
			return true;
		}
		return false;
	}

}
