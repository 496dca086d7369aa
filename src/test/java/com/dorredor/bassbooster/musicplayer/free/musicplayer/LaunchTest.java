/*
 * Drives the app's first two screens under Robolectric with native graphics, so drawing yields
 * real pixels. The splash activity is built and shown, and its enter button is clicked. The intent
 * it started is fed into a newly built main activity, whose key views are then checked. screenshot
 * renders each activity's whole window at a fixed 480 by 800 pixels and writes it as a PNG.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.SeekBar;

import com.acemobi.equalizer.bassbooster.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the README's start command runs it: the splash screen, a tap on Enter,
 * the main screen. Each screen is also written as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void enterOpensTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "target/screen-splash.png");

        // Robolectric records started activities instead of launching them, so the next started
        // intent is read back from the splash's shadow and reused below.
        splash.findViewById(R.id.button_enter).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building with the captured intent gives the main activity the same component and extras
        // the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(main.findViewById(R.id.drawerLayout) instanceof DrawerLayout);
        assertTrue(main.findViewById(R.id.navigationView) instanceof NavigationView);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(main.findViewById(R.id.player_seekBar) instanceof SeekBar);
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_player_status).getVisibility());
        screenshot(main, "target/screen-main.png");
    }

    /**
     * Measures and lays out the decor view by hand because no real window does it here. The path
     * is relative to the working directory, and FileOutputStream throws if its folder, target
     * here, does not exist.
     */
    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(path));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
