package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Borderless dialog that covers the whole screen below the status bar, used for the help
 * overlays drawn over the home screen. The caller sets the overlay layout and the window
 * background.
 */
public class HelpOverlayDialog extends Dialog {

    public HelpOverlayDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The overlay positions its markers in screen coordinates, so the window must span the
        // full width and height.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
