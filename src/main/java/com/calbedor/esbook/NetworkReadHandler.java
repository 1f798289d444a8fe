/*
 * Receives the results of chapter loading on the handler's thread and updates the reading screen.
 * For a loaded chapter, its navigation map replaces the activity's navInfo, its command is saved,
 * its cached text file is opened, and a preload chain starts unless one is already running.
 * Failures only show a message.
 */
package com.calbedor.esbook;

import android.os.Handler;
import android.os.Message;

import com.calbedor.tools.HttpUtility;

import java.util.Map;

import unnamed.NovelSiteConfig;

final class NetworkReadHandler extends Handler {

    final EsbookReadNetworkBookActivity activity;

    NetworkReadHandler(EsbookReadNetworkBookActivity activity) {
        this.activity = activity;
    }

    /**
     * 处理线程消息，根据Message.what进行对应的处理：
     * <p/>
     * - 0：小说章节信息加载完成，加载章节数据并打开对应的章节文件，没有预加载任务时开始预加载；
     * <p/>
     * - 1：网络问题，根据网络状态提示只能阅读已缓存章节或网络不稳定；
     * <p/>
     * - 其他：无法获取上/下一章内容，可能到了最后一章。
     */
    public final void handleMessage(Message message) {
        // Dialog id 1 is dismissed whenever progressDialog is showing, before any branch runs, so
        // failure messages close it too.
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.dismissDialog(1);
        super.handleMessage(message);
        if (message.what == 0) {//小说信息加载完成
            if (activity.navInfo != null) {
                activity.navInfo.clear();
                activity.navInfo = null;
            }
            activity.navInfo = (Map) message.obj;
            activity.lno = activity.navInfo.get("lno").toString();
            EsbookReadNetworkBookActivity.saveChapterCmd(activity, activity.bookId, activity.md, activity.cmd);
            // The chapter's file is named by its cmd in the chapter folder.
            activity.bookFileName = NovelSiteConfig.chapterDir + activity.cmd + ".txt";
            activity.openBook(activity.bookFileName);
            // Only one preload chain runs at a time; NetworkPreloadHandler clears preloadTask when
            // its chain ends.
            if (activity.preloadTask == null) {
                EsbookReadNetworkBookActivity.preloadNextChapter(activity, activity.navInfo);
            }
        } else if (message.what == 1) {//网络不给力，无法更新
            if(!HttpUtility.isNetwork(activity)){
                activity.showMessage("无网络情况下，只能阅读已缓存章节，请检查网络设置，重启应用");
            }
            else {
                activity.showMessage("网络不稳定！");
            }

        } else {//无法获取上/下一章内容（可能到了最后一章）
            activity.showMessage("可能到了最后一章！");
        }
    }
}
