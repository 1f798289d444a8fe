/*
 * Confirms the cache dialog. Every chapter on the page whose downloaded value is 0 is set to 1 and
 * collected, the list is saved, and the collected chapters go to the download service if it is
 * bound.
 */
package com.calbedor.esbook;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CacheChaptersClickListener implements DialogInterface.OnClickListener  {
    final ChapterListClickListener parent;

    CacheChaptersClickListener(ChapterListClickListener parent)  {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)  {
        List<Map<String, String>> mapList = parent.activity.items;
        List<Map<String, String>> chapToDownload = new ArrayList<Map<String, String>>();
        // An empty page does nothing, not even a save.
        if(mapList.size() > 0)  {
            int size = mapList.size();
            for(int i = 0; i < size; i++)  {
                Map<String, String> tmpCalObj = mapList.get(i);

                // The value may be an Integer (the adapter and the refresh broadcast put ints).
                String tmpDownloadValue = ((Map) tmpCalObj).get("downloaded").toString();
                // Comparing the string form matches a 0 stored as an Integer or as a String.
                if(tmpDownloadValue.equals("0"))  {
                    // Flagging before queueing means a second confirm skips chapters already
                    // handed over.
                    tmpCalObj.put("downloaded", "1");
                    chapToDownload.add(tmpCalObj);
                }
            }

            // Saved even when no chapter was flagged.
            parent.activity.xmlListService.saveResult();

            if(chapToDownload.size() > 0)  {
                if (parent.activity.chapterAdapter != null) {
                    parent.activity.chapterAdapter.notifyDataSetChanged();
                }

                // When the service is not connected, the flags stay at 1 but nothing is queued.
                if(parent.activity.chapterDownloader != null)  {
                    parent.activity.chapterDownloader.addChapters(chapToDownload);
                }

            }
        }
    }
}
