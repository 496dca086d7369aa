/*
 * Builds a CustomSeekbar from a Robolectric attribute set naming three drawables, lays it out in a
 * 200 x 100 FrameLayout, renders it into bitmaps to check pixel colours, then drags it through the
 * parent and checks the listener's events. Native graphics mode is needed so drawing into a Bitmap
 * produces real pixels that the asserts can read.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.view.CustomSeekbar;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.view.SeekbarListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * CustomSeekbar built with its attributes (background, progress and thumb images), drawn,
 * and dragged through its parent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSeekbarTest {

    /**
     * Each constant must equal the solid colour of the drawable named beside it, since pixels are
     * compared exactly.
     */
    static final int TRACK = Color.parseColor("#5A6480");     // icon_switch_off
    static final int FILL = Color.parseColor("#FF8A00");      // icon_switch_on
    static final int THUMB = Color.parseColor("#E74C3C");     // icon_delete

    static Bitmap draw(View v) {
        // createBitmap needs a positive size, so the view must be measured and laid out before
        // this is called.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View v, int action, float x) {
        // obtain(downTime, eventTime, action, x, y, metaState): y 10 is the vertical middle of the
        // 20 px bar, so the parent routes the event into the seekbar.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void drawsItsImagesAndReportsADrag() {
        CustomSeekbar seekbar = new CustomSeekbar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.seekBackground, "@mipmap/icon_switch_off")
                .addAttribute(R.attr.seekProgress, "@mipmap/icon_switch_on")
                .addAttribute(R.attr.seekThumb, "@mipmap/icon_delete")
                .addAttribute(android.R.attr.clickable, "true")
                .build());
        final List<String> heard = new ArrayList<>();
        seekbar.setOnSeekbarListener(new SeekbarListener() {
            @Override
            public void onStartTracking() {
                heard.add("start");
            }

            @Override
            public void onStopTracking(int progress) {
                heard.add("stop " + progress);
            }

            @Override
            public void onProgressChanged(int progress) {
                heard.add("progress " + progress);
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(seekbar, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 100);
        // The height follows the 20 px thumb; the track runs from 10 to 190
        assertEquals(20, seekbar.getHeight());

        // Full at first: filled up to the thumb at the right end
        Bitmap full = draw(seekbar);
        assertEquals(FILL, full.getPixel(100, 10));
        assertEquals(THUMB, full.getPixel(190, 10));

        // Going through the parent also exercises hit-testing; all three x values lie within the
        // seekbar's 0..200 width.
        touch(parent, MotionEvent.ACTION_DOWN, 150);
        touch(parent, MotionEvent.ACTION_MOVE, 100);
        touch(parent, MotionEvent.ACTION_UP, 100);
        // No event follows the DOWN at 150, so pressing alone reports only a start; the MOVE to x
        // 100, halfway along the 10..190 track ((100 - 10) / 180), reports 50, and the UP reports
        // that same value.
        assertEquals(Arrays.asList("start", "progress 50", "stop 50"), heard);

        Bitmap half = draw(seekbar);
        assertEquals(FILL, half.getPixel(50, 10));
        // The thumb is centred on the new position, with fill to its left and plain track to its
        // right.
        assertEquals(THUMB, half.getPixel(100, 10));
        assertEquals(TRACK, half.getPixel(150, 10));
    }
}
