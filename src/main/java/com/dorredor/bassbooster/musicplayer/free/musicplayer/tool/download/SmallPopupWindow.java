/*
 * Popup window around a given view, fixed at 240 by 120 pixels.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.download;

import android.view.View;
import android.widget.PopupWindow;

public class SmallPopupWindow extends PopupWindow {
    public SmallPopupWindow(View v) {
        super(v, 240, 120);
    }
}
