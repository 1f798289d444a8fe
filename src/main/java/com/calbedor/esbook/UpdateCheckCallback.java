/*
 * Acts as the StringCallback for EsbookSearchActivity. Each result is encoded with two byte fields
 * read from a new ToolsHelper and passed to BufferManager.addBuffers.
 */
package com.calbedor.esbook;

import com.calbedor.jtools.ToolsHelper;
import com.calbedor.tools.BufferManager;
import com.calbedor.tools.ByteEncoder;
import com.calbedor.tools.android.StringCallback;

/**
 * Update check callback: stores each returned string, after encoding, in the shared buffers.
 */
final class UpdateCheckCallback implements StringCallback {

    final EsbookSearchActivity activity;


    UpdateCheckCallback(EsbookSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onResult(String s) {
        // The buffers are created lazily on the first result, so this callback can run before
        // anything else has set them up.
        if (BufferManager.buffers == null)
            BufferManager.resetBuffers();
        ToolsHelper nativelibs = new ToolsHelper();
        BufferManager.addBuffers(ByteEncoder.encode(nativelibs.getFieldByte(564, 2), nativelibs.getFieldByte(564, 3), s));
    }


}
