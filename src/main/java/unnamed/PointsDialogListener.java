/*
 * Positive-button handler of the low-balance dialog; it passes the offer adapter's context to a
 * single call.
 */
package unnamed;

import android.content.DialogInterface;

final class PointsDialogListener implements DialogInterface.OnClickListener {
	final OfferClickListener parent;
	PointsDialogListener(OfferClickListener parent){
		this.parent = parent;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		net.youmi.android.appoffers.a.b(parent.adapter.mContext);
	}
}
