/*
 * Handles item taps for three lists on the reading screen, told apart by the adapter view's id:
 * the reader's menu grid, the chapter list inside the chapter dialog, and, for any other id, the
 * color list inside the color-scheme dialog. Grid taps open the font-size or color dialogs, open
 * the other-source screen, offer a chapter choice, or turn pages, and the menu is toggled
 * afterwards. Chapter taps set cmd, kurl and lno on the activity and call onBookReady. Color taps
 * preview the scheme and save it to preferences at once, and ColorSchemeConfirmListener then
 * applies it.
 */
package com.calbedor.esbook;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.Map;

import unnamed.NovelSiteConfig;

final class ReadMenuItemClickListener implements AdapterView.OnItemClickListener {

    final EsbookReadBookActivity readActivity;

    ReadMenuItemClickListener(EsbookReadBookActivity activity) {
        readActivity = activity;
    }


    /**
     * 响应用户点击菜单条目。
     */
    @Override
    public final void onItemClick(AdapterView adapterview, View view, int index, long id) {
        if (adapterview.getId() == R.id.bmi_altor_menu_gridview) {
            int bgColor, fontColor;
            // Grid positions follow menuItems: 0 previous chapter, 1 chapter list, 2 next chapter, 3
            // font size, 4 color scheme, 5 other sources.
            switch (index) {
                case 3:
                    View menuView = readActivity.getLayoutInflater().inflate(R.layout.dialog_font_size_back, null);
                    readActivity.fontPreviewText = (TextView) menuView.findViewById(R.id.config_title);
                    readActivity.fontSizeValueText = (TextView) menuView.findViewById(R.id.config_fontsize_status);
                    // The dialog's views are stored on the activity so FontSizeSeekListener and
                    // FontSizeConfirmListener can read them later.
                    readActivity.fontSizeSeekBar = (SeekBar) menuView.findViewById(R.id.config_fontsize_seekbar);
                    readActivity.fontSizeSeekBar.setOnSeekBarChangeListener(readActivity.seekBarListener);
                    int fontSize = SharePreferenceHelper.getSharepreferenceInt(readActivity, NovelSiteConfig.prefFileName, "fontsize");
                    // A value of -1 is treated as no saved size, which leaves the seek bar at its
                    // layout default. Otherwise a size of 18 becomes progress 6, and the number is
                    // set here because the seek listener ignores changes not made by the user.
                    if (fontSize != -1) {
                        readActivity.fontSizeSeekBar.setProgress(fontSize - 12);
                        readActivity.fontSizeValueText.setText(String.valueOf(fontSize));
                    }
                    (new AlertDialog.Builder(readActivity)).setTitle("设置字体大小").setView(menuView).
                            setPositiveButton("确定", new FontSizeConfirmListener(this)).
                            setNegativeButton("取消", null).show();
                    break;

                case 4:
                    View fontView = readActivity.getLayoutInflater().inflate(R.layout.dialog_font_color_back, null);
                    readActivity.colorPreviewPanel = (LinearLayout) fontView.findViewById(R.id.config_back_page);
                    readActivity.colorPreviewText = (TextView) fontView.findViewById(R.id.config_title);
                    readActivity.colorListView = (ListView) fontView.findViewById(R.id.config_back_list);
                    // Row taps go to readActivity.menuItemClickListener. Because this list's id is
                    // neither the grid's nor the chapter list's, this class handles those taps in
                    // its last branch.
                    readActivity.colorListView.setOnItemClickListener(readActivity.menuItemClickListener);
                    String[] arrColorDesc = readActivity.getResources().getStringArray(R.array.font_color_desc);
                    readActivity.colorListView.setAdapter(new ArrayAdapter(readActivity, android.R.layout.simple_list_item_single_choice, arrColorDesc));
                    readActivity.colorListView.setItemsCanFocus(false);
                    readActivity.colorListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    // The saved row, 0 by default, is checked and previewed. Row 0 means the
                    // default background drawable with black text, and row n uses entry n of
                    // bgColorValues and fontColorValues, so those arrays must line up with
                    // font_color_desc.
                    int bgLange = SharePreferenceHelper.getSharepreferenceInt(readActivity, NovelSiteConfig.prefFileName, "backgroundposition", 0);
                    readActivity.colorListView.setItemChecked(bgLange, true);
                    if (bgLange > 0) {
                        bgColor = readActivity.bgColorValues[bgLange];
                        fontColor = readActivity.fontColorValues[bgLange];
                        readActivity.colorPreviewPanel.setBackgroundColor(bgColor);
                        readActivity.colorPreviewText.setTextColor(fontColor);
                    } else {
                        readActivity.colorPreviewPanel.setBackgroundResource(R.drawable.bg_default);
                        readActivity.colorPreviewText.setTextColor(Color.BLACK);
                    }
                    (new AlertDialog.Builder(readActivity)).setTitle("设置配色方案").setView(fontView).
                            setPositiveButton("确定", new ColorSchemeConfirmListener(this)).
                            setNegativeButton("取消", null).show();
                    break;
                case 5:
                    Intent intent = new Intent(readActivity, EsbookOtherBookSourceActivity.class);
                    intent.putExtra("key", readActivity.bookKey);
                    intent.putExtra("id", readActivity.bookId);
                    readActivity.startActivity(intent);
                    break;
                case 1:
                    // When the second menu label is non-empty, the item opens the chapter list
                    // screen instead of the chapter dialog.
                    if (readActivity.menuItems[1].length() > 0) {
                        readActivity.openChapterList();
                        break;
                    }
                    // Without a book id or md no dialog opens. The break only leaves the switch,
                    // so the menu still toggles.
                    if (readActivity.bookId == null || readActivity.md == null)
                        break;
                    // The dialog is built and the chapters are queried only once. Later taps
                    // reshow the cached dialog with the same chapter list.
                    if (readActivity.dialog == null) {
                        View chapterView = readActivity.getLayoutInflater().inflate(R.layout.dialog_book_info, null);
                        readActivity.chapterListView = (ListView) chapterView.findViewById(R.id.book_source_menu_list);
                        readActivity.chapterListView.setOnItemClickListener(readActivity.menuItemClickListener);
                        if (readActivity.chapters != null)
                            readActivity.chapters.clear();
                        readActivity.chapters = readActivity.bookDatabase.queryChapterList(readActivity.bookId, readActivity.md);
                        readActivity.chapterListView.setAdapter(new ECFSimpleAdapter(readActivity, readActivity.chapters, new String[]{"title"}, new int[]{android.R.id.text1}));
                        readActivity.dialog = (new AlertDialog.Builder(readActivity)).setTitle("选择阅读章节").setView(chapterView).show();
                        break;
                    } else {
                        readActivity.dialog.show();
                        break;
                    }
                case 0:
                    readActivity.nextPage();
                    break;
                case 2:
                    readActivity.previousPage();
                    break;
            }
            // Runs after every grid tap, including indexes that match no case.
            readActivity.menu.toggle();
        } else if (adapterview.getId() == R.id.book_source_menu_list) {
            // Entries 0 to size-1 open a chapter.
            if (readActivity.chapters != null && index >= 0 && index < readActivity.chapters.size()) {
                Map chapter = (Map) readActivity.chapters.get(index);
                // A missing "cmd", "kurl" or "lno" throws a NullPointerException.
                readActivity.cmd = chapter.get("cmd").toString();
                readActivity.kurl = chapter.get("kurl").toString();
                readActivity.lno = chapter.get("lno").toString();
                if (readActivity.dialog != null)
                    readActivity.dialog.dismiss();
                readActivity.onBookReady();
            }
        } else {
            // Row 0 stores bgColor -1 and fontColor 0 together with position 0. Row 2 stores
            // position 2, bgColorValues[2] and fontColorValues[2].
            int bgColor = -1;
            int fontColor = 0;
            if (index > 0) {
                bgColor = readActivity.bgColorValues[index];
                fontColor = readActivity.fontColorValues[index];
                readActivity.colorPreviewPanel.setBackgroundColor(bgColor);
                readActivity.colorPreviewText.setTextColor(fontColor);
            } else {
                readActivity.colorPreviewPanel.setBackgroundResource(R.drawable.bg_default);
                readActivity.colorPreviewText.setTextColor(Color.BLACK);
            }
            // Saved at once, before the dialog is confirmed; ColorSchemeConfirmListener only
            // reapplies what is stored here.
            SharePreferenceHelper.setSharepreferenceInt(readActivity, NovelSiteConfig.prefFileName, "backgroundposition", index);
            SharePreferenceHelper.setSharepreferenceInt(readActivity, NovelSiteConfig.prefFileName, "backgroundcolor", bgColor);
            SharePreferenceHelper.setSharepreferenceInt(readActivity, NovelSiteConfig.prefFileName, "fontcolor", fontColor);
        }
    }

}
