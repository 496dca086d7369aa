/*
 * Builds its children in code: a TextView taking the height above a thin indicator View, with
 * setSelectedStatus switching the text colour and the indicator's visibility together. The
 * constructor ends unselected, so a tab looks selected only after setSelectedStatus(true).
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab with a label above an indicator line. The selected tab shows white text and the
 * indicator; the others show dimmed text only.
 */
public class TabView extends LinearLayout {

    private TextView textView;
    private View indicator;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Height 0 with weight 1 gives the text all the height the indicator doesn't take.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicator = new View(context);
        indicator.setBackgroundColor(Color.parseColor("#00FFFF"));
        // Two dp converted to pixels and truncated: density 3 gives 6 px, density 1.5 gives 3.
        int height = (int) (2 * context.getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setSelectedStatus(false);
    }

    public void setTextViewText(String text) {
        textView.setText(text);
    }

    public void setSelectedStatus(boolean selected) {
        textView.setTextColor(Color.parseColor(selected ? "#FFFFFF" : "#96FFFFFF"));
        // INVISIBLE rather than GONE keeps the indicator's space, so the text doesn't shift when
        // the selection changes.
        indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
