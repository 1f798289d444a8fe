/*
 * Shows the desktop_dialog layout without a title bar; the feature is requested before
 * setContentView, as Android requires.
 */
package com.calbedor.esbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class EsbookDesktopDialogActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.desktop_dialog);
    }
}
