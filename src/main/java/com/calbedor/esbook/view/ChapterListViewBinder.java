package com.calbedor.esbook.view;

import android.view.View;
import android.widget.SimpleAdapter;

import com.calbedor.esbook.R;

/**
 * Shows the downloaded marker only when the bound value is exactly "1".
 */
public class ChapterListViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		switch (view.getId()) {
		case R.id.downloaded_image:
			if (textRepresentation.equals("1")) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

}
