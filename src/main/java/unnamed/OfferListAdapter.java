/*
 * Binds offer rows from the offerrow layout and wires each row's makepoints button to an
 * OfferClickListener holding that row's item. pointCost is the amount that listener passes when
 * the flag is turned on.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.esbook.R;

import java.util.List;
import java.util.Map;

public final class OfferListAdapter extends ECFSimpleAdapter {
	static int pointCost = 50;

	public OfferListAdapter(Context context, List<Map<String, Object>> data,
			String[] from, int[] to, int[] itemBackgroundColor) {
		super(context, data, R.layout.offerrow, from, to, itemBackgroundColor);
	}
	
	@Override
	public final void bindView(View view,Object item){
		super.bindView(view, item);
		Button makepoints = (Button)view.findViewById(R.id.makepoints);
		makepoints.setOnClickListener(new OfferClickListener(this, item));
	}
}
