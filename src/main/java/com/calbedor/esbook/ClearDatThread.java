package com.calbedor.esbook;

import unnamed.AppConfig;

import com.calbedor.tools.FileUtility;

/**
 * Deletes the files of the cache directory, keeping *.pic files, and sends 1 on success, 0 on failure.
 */
final class ClearDatThread extends Thread {
    final ClearDatConfirmListener parent;

    ClearDatThread(ClearDatConfirmListener parent)  {
        this.parent = parent;
    }

    @Override
    public final void run()  {
        int i = 1;
        // Same as ClearCacheThread but on AppConfig.cachePath, the folder initPaths also uses for
        // data and chapters.
        if(FileUtility.deleteDirContents(AppConfig.cachePath, ECFSetting.picSuffix)) {
            i = 1;
        }
        else i = 0;
        parent.setting.handler.sendEmptyMessage(i);
    }
}
