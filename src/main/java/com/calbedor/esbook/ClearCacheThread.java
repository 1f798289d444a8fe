package com.calbedor.esbook;

import unnamed.AppConfig;

import com.calbedor.tools.FileUtility;

/**
 * Deletes the files of the temp directory, keeping covers (*.pic), and sends 1 on success, 0 on failure.
 */
final class ClearCacheThread extends Thread {
    final ClearCacheConfirmListener parent;

    ClearCacheThread(ClearCacheConfirmListener parent)  {
        this.parent = parent;
    }

    @Override
    public final void run()  {
        int i = 1;
        // ECFSetting.picSuffix names the files kept. The message goes from this worker thread to
        // the settings handler.
        if(FileUtility.deleteDirContents(AppConfig.tempDir, ECFSetting.picSuffix))  {
            i = 1;
        }
        else i = 0;
        parent.setting.handler.sendEmptyMessage(i);
    }
}
