/*
 * Toggles a book's "hastrace" flag from the offer list's button, saving it through BookDatabase
 * and in the row map before refreshing the adapter. Turning it on depends on the boolean result of
 * a call given pointCost. When that result is false, a dialog opens whose positive button goes to
 * PointsDialogListener. Turning it off needs no check.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.calbedor.esbook.R;

import java.util.HashMap;
import java.util.Map;

final class OfferClickListener implements android.view.View.OnClickListener {
	final OfferListAdapter adapter;	
	private final Object item;
	
	OfferClickListener(OfferListAdapter adapter, Object item){
		super();
		this.adapter = adapter;
		this.item = item;
	}	
	
	public final void onClick(View view) {		
		Map map = (Map)item;
		Object obj = map.get("hastrace");
		String hastrace = (obj == null ? "0" : obj.toString());		
		// A missing flag counts as "0", so a first tap takes the gated branch.
		if (hastrace.equals("0")){
			net.youmi.android.appoffers.a.a(adapter.mContext);
			boolean enought = net.youmi.android.appoffers.a.a(adapter.mContext, OfferListAdapter.pointCost);
			if (enought){				
				BookDatabase db = new BookDatabase(adapter.mContext);
				Map<String,Object> changeValues = new HashMap<String,Object>();
				changeValues.put("hastrace", 1);
				// The row map must hold "id" and "md"; a missing one throws NullPointerException
				// here.
				db.updateBookInfo(map.get("id").toString().toString(),map.get("md").toString().toString() , changeValues);
				db.close();	
				map.put("hastrace", 1);				
				adapter.notifyDataSetChanged();				
			} else {
				new AlertDialog.Builder(adapter.mContext).setTitle("账户积分不足")
				  .setMessage("您的积分余额不足,当前账户积分余额为:" + net.youmi.android.appoffers.a.a(adapter.mContext) + "\n\n" + adapter.mContext.getResources().getString(R.string.security_tips))
				  .setPositiveButton("赚取积分", new PointsDialogListener(this))
				  .setNegativeButton("取消", null)
				  .create().show();				
			}
		} else {
			BookDatabase db = new BookDatabase(adapter.mContext);
			Map<String,Object> changeValues = new HashMap<String,Object>();
			changeValues.put("hastrace", 0);
			db.updateBookInfo(map.get("id").toString().toString(),map.get("md").toString().toString() , changeValues);
			db.close();
			map.put("hastrace", 0);
		    adapter.notifyDataSetChanged();			
		}
	}
}
