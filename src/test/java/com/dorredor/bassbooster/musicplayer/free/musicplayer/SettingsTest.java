/*
 * Robolectric tests of the settings screen. The first test clicks rows of the settings list by
 * position, using the headset status view's grandparent as the list, with row 0 for rescan, 1
 * headset, 2 fade, 3 music lock, 4 privacy and 5 version. It checks each CommonSettingActivity
 * page's title and stored values, and checks that the settings labels refresh after a
 * pause-to-resume cycle. The second test builds a fake external storage tree and runs the rescan
 * page. It checks the file count, the files handed to a content provider registered under the
 * "media" authority, and the delayed restart of LocalScannerService.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.service.LocalScannerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen and the common settings pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The media store's side of the scanner hand-off: records each file it is asked to scan. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The list is synchronized because call can arrive on the scanner's thread while the test
         * thread reads it. It is static and never cleared here.
         */
        static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        /**
         * Records only arg and ignores method and extras. It returns an empty Bundle rather than
         * null.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            return new Bundle();
        }
    }

    /**
     * Clicking a row under Robolectric only records the intent, so the page is built by hand from
     * that intent after checking that it targets CommonSettingActivity.
     */
    static CommonSettingActivity openPage(SettingActivity settings, int row) {
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.headset_status).getParent().getParent();
        rows.getChildAt(row).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonSettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommonSettingActivity.class, next).setup().get();
    }

    /**
     * Throws if id is missing or is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The touch lands at the view's vertical middle with times of 0, and x is in the view's own
     * coordinates.
     */
    static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void settingsRowsOpenTheirPagesAndShowWhatTheyStore() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        SettingsStore store = SettingsStore.getInstance();
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.headset_status).getParent().getParent();
        // Row 3 toggles the music lock. Both the stored value (read with a default of true) and
        // the switch's selected state must flip.
        boolean lock = store.getBoolean(settings, "_switch_music_lock_", true);
        rows.getChildAt(3).performClick();
        assertEquals(!lock, store.getBoolean(settings, "_switch_music_lock_", true));
        assertEquals(!lock, settings.findViewById(R.id.navigationMusicLockSwitch).isSelected());

        // Headset page: the switch flips the stored value, the settings label follows on return
        CommonSettingActivity headset = openPage(settings, 1);
        assertEquals("Headset", text(headset, R.id.common_head_title));
        boolean before = headset.findViewById(R.id.headset_switch).isSelected();
        ((View) headset.findViewById(R.id.headset_switch).getParent()).performClick();
        assertEquals(!before, store.getBoolean(settings, "_setting_headset_", true));
        // The headset label only follows on return, so the activity goes through a full stop and
        // resume before the check.
        controller.pause().stop().restart().start().resume();
        assertEquals(before ? "Off" : "On", text(settings, R.id.headset_status));

        // Fade page: a 0..10 s bar shown in seconds, stored on release
        CommonSettingActivity fade = openPage(settings, 2);
        SeekBar bar = (SeekBar) fade.findViewById(R.id.fade_seekbar);
        assertEquals(10000, bar.getMax());
        // Touching the right edge inside the padding puts the thumb at the bar's maximum, 10000
        // ms.
        float right = bar.getWidth() - bar.getPaddingRight();
        int fadeBefore = store.getInt(settings, "_setting_fade_current_time_", 2000);
        touch(bar, MotionEvent.ACTION_DOWN, right);
        touch(bar, MotionEvent.ACTION_MOVE, right);
        assertEquals("10.0 s", text(fade, R.id.fade_length));
        // A move updates the label but not the store; the value is written only on ACTION_UP.
        assertEquals(fadeBefore, store.getInt(settings, "_setting_fade_current_time_", 2000));
        touch(bar, MotionEvent.ACTION_UP, right);
        assertEquals(10000, store.getInt(settings, "_setting_fade_current_time_", 2000));
        controller.pause().stop().restart().start().resume();
        assertEquals("10.0 s", text(settings, R.id.fade_status));

        assertEquals("Privacy policy", text(openPage(settings, 4), R.id.common_head_title));
        assertEquals("1.0", text(openPage(settings, 5), R.id.version));

        // A missing or unknown page type closes the page
        assertTrue(Robolectric.buildActivity(CommonSettingActivity.class).setup().get().isFinishing());
        Intent unknown = new Intent(settings, CommonSettingActivity.class).putExtra("_page_type_", "x");
        assertTrue(Robolectric.buildActivity(CommonSettingActivity.class, unknown).setup().get().isFinishing());
    }

    /** Lets the scan's thread and the scanner's thread run while the main looper's clock moves. */
    static void runScan(CommonSettingActivity page, String until) throws Exception {
        // Runs up to 200 rounds of 10 ms of real sleep plus 60 ms of looper clock, about 2 s real
        // time and 12 s of clock. The sleep lets the background threads post their results and the
        // idle delivers them. The final assert fails if the button label never reaches until.
        for (int i = 0; i < 200 && !text(page, R.id.rescan_action_button).equals(until); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        }
        assertEquals(until, text(page, R.id.rescan_action_button));
    }

    @Test
    public void rescanCountsAudioFilesHandsThemToTheScannerAndRestartsTheLibraryScan() throws Exception {
        // The storage state is set to mounted so the scan walks the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        // The expected count is 3: a.mp3, b.FLAC with an upper-case extension, and c.ogg two
        // folders deep. Excluded are the zero-byte empty.mp3, the non-audio notes.txt, the file
        // under .hidden, the file under Android/data, and f.mp3 beside a .nomedia file.
        String[] files = {"Music/a.mp3", "Music/b.FLAC", "Music/empty.mp3", "Music/notes.txt", "Deep/Sub/c.ogg",
                ".hidden/d.mp3", "Android/data/e.mp3", "Quiet/.nomedia", "Quiet/f.mp3"};
        for (String name : files) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Every file except empty.mp3 gets one byte, so only that file is zero length.
            if (!name.contains("empty")) out.write(1);
            out.close();
        }

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.headset_status).getParent().getParent()).getChildAt(0).performClick();
        CommonSettingActivity page = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        runScan(page, "Start scan");

        assertEquals("3", text(page, R.id.rescan_searching_count));
        assertEquals("100", text(page, R.id.rescan_scanning_progress));
        // The provider calls can arrive after the labels change, so the test polls for up to 100
        // rounds of 10 ms.
        for (int i = 0; i < 100 && MediaStoreProvider.scanned.size() < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(new HashSet<>(Arrays.asList(new File(root, "Music/a.mp3").getPath(),
                new File(root, "Music/b.FLAC").getPath(), new File(root, "Deep/Sub/c.ogg").getPath())),
                new HashSet<>(MediaStoreProvider.scanned));

        // The library scan starts again 1.5 s after the end
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(App.getInstance()).getNextStartedService());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LocalScannerService.class.getName(),
                shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());

        // The button starts another scan, and stops a running one
        page.findViewById(R.id.rescan_action_button).performClick();
        assertEquals("Stop scan", text(page, R.id.rescan_action_button));
        assertEquals("0", text(page, R.id.rescan_searching_count));
        page.findViewById(R.id.rescan_action_button).performClick();
        runScan(page, "Start scan");
    }
}
