/*
 * Takes a cover Bitmap from msg.obj in a what 0 message and puts it in the activity's cover
 * ImageView on the handler's thread.
 */
package com.calbedor.esbook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BookInfoCoverHandler extends Handler {
    final EsbookBookInfoActivity activity;

    BookInfoCoverHandler(EsbookBookInfoActivity activity)  {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)  {
        super.handleMessage(msg);
        // Other what codes are ignored.
        switch(msg.what)  {
            case 0:
                Bitmap coverImage = (Bitmap)msg.obj;
                activity.coverImage.setImageBitmap(coverImage);
                break;
        }

    }
}
