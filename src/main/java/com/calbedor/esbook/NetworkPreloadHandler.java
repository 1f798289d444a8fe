/*
 * Counts finished chapter preloads down on activity.sectionCount and starts the next preload until
 * the count runs out.
 */
package com.calbedor.esbook;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

final class NetworkPreloadHandler extends Handler {

    final EsbookReadNetworkBookActivity activity;

    NetworkPreloadHandler(EsbookReadNetworkBookActivity activity) {
        this.activity = activity;
    }

    /**
     * 处理预加载消息。剩余章节数大于0时继续预加载，否则结束预加载并重置剩余章节数。
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            Map map = (Map) message.obj;
            // Each completed preload (what 0) uses up one. With preloadSections 3, the chain
            // issues two more preloads from here and then stops.
            activity.sectionCount--;
            if (activity.sectionCount > 0) {
                EsbookReadNetworkBookActivity.preloadNextChapter(activity, map);
            } else {
                // Clearing preloadTask lets NetworkReadHandler start a new chain on the next
                // chapter load, and the count is restored for that chain.
                activity.preloadTask = null;
                activity.sectionCount = EsbookReadNetworkBookActivity.preloadSections;
            }
        }
    }

}
