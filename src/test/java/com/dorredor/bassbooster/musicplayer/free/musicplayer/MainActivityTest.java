/*
 * Drives the main screen through its user controls with the playback service running: play bar,
 * queue dialog, volume knob, visualizer pager, drawer and praise dialog. setUp resets the shared
 * player state before each test. launch then loads a playlist of 5000 ms songs into a temporary
 * folder before the activity is built, so the playlist exists at creation. idle(n) lets about n ms
 * of scheduled work run, which the progress and timer checks rely on.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.PlayerListDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.SystemDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.dialog.TimerDialog;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.activeMediaPlayer;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.field;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 6: the main screen as a user runs it, with the playback service and three songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class MainActivityTest {

    // A fresh folder per test, handed to playerWith; the cover paths below are checked against its
    // root.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // The PlaylistPlayer singleton that the screen also drives.
    private PlaylistPlayer player;
    // Kept so a test can stop and destroy the activity through its lifecycle.
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets first so no playlist or status left by an earlier test carries over, then starts
        // the service before any activity exists.
        PlayerTestSupport.reset();
        PlayerTestSupport.startService(false);
        player = PlaylistPlayer.getInstance();
    }

    private void launch(String... songs) throws Exception {
        // Each name x becomes a song with title "Title x", singer "Singer x" and cover x.png in
        // the folder, as the checks below read them.
        PlayerTestSupport.playerWith(tmp.getRoot(), 5000, songs);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle(20);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Finds the control by its text under the whole window, then idles 20 ms so the click's posted
    // work has run.
    private void tap(String label) {
        PlayerTestSupport.withText(main.getWindow().getDecorView(), label).performClick();
        idle(20);
    }

    private Object cover() throws Exception {
        // Reads the model field of the object tagged on the disc cover view and compares it with
        // the expected cover path.
        return field(main.getWindow().getDecorView().findViewById(R.id.plastic_dish_cover).getTag(), "model");
    }

    @Test
    public void playBarPlaysPausesSkipsSeeksAndCyclesTheMode() throws Exception {
        launch("a", "b", "c");
        View status = main.findViewById(R.id.button_player_status);
        assertEquals("No song playing", text(R.id.title));

        // stopped: the current song starts; title, singer and disc cover follow
        status.performClick();
        // From stopped, the status button starts the current song, the first one.
        idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(status.isSelected());
        assertEquals("Title a", text(R.id.title));
        assertEquals("Singer a", text(R.id.subtitle));
        assertEquals(tmp.getRoot() + "/a.png", cover());
        idle(2000);
        // 2000 ms in gives 00:02 of 00:05. The seek bar's max is the song's 5000 ms, and its
        // progress is within 20 ms of 2000.
        assertEquals("00:02", text(R.id.current_progress));
        assertEquals("00:05", text(R.id.max_progress));
        SeekBar bar = (SeekBar) main.findViewById(R.id.player_seekBar);
        assertEquals(5000, bar.getMax());
        assertEquals(2000, bar.getProgress(), 20);

        // playing: pause, the time stands still; paused: resume
        status.performClick();
        idle(2000);
        assertEquals("_music_player_status_paused_", player.getStatus());
        assertFalse(status.isSelected());
        // Two seconds of idle while paused leave the position where the pause left it.
        assertEquals(2000, activeMediaPlayer().getCurrentPosition(), 20);
        status.performClick();
        idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(activeMediaPlayer().isPlaying());

        // a drag on the seek bar moves the player
        PlayerTestSupport.layout(bar, 1000, 40);
        // The bar is laid out 1000 px wide so the drag's x maps to time: ending at 700 px is about
        // 3500 of 5000 ms, and the checks allow 100 ms below that.
        PlayerTestSupport.drag(bar, 500, 700);
        idle(20);
        assertTrue(activeMediaPlayer().getCurrentPosition() >= 3400);
        // A second of idle passes before the bar is read, so its next progress update has run.
        idle(1000);
        assertTrue(bar.getProgress() >= 3400);

        tap("Next");
        assertEquals("Title b", text(R.id.title));
        assertEquals(tmp.getRoot() + "/b.png", cover());
        tap("Prev");
        assertEquals("Title a", text(R.id.title));

        // the mode button: cycle -> single -> random -> cycle, image, stored value, player's mode
        ImageView mode = (ImageView) main.findViewById(R.id.button_player_mode);
        // Starting from cycle, each click moves one mode on. The image, the stored "_player_mode_"
        // setting and the player's own mode field must all change together.
        String[] modes = {"_music_player_mode_single_", "_music_player_mode_random_", "_music_player_mode_cycle_"};
        int[] images = {R.mipmap.player_mode_single, R.mipmap.player_mode_random, R.mipmap.player_mode_cycle};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(images[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], SettingsStore.getInstance().getString(main, "_player_mode_", null));
            assertEquals(modes[i], field(player, "mode"));
        }
        // One more click sets single again, where Next stays on the current song.
        mode.performClick();
        tap("Next");
        assertEquals("Title a", text(R.id.title));
    }

    // The dialog's list is laid out by hand because nothing else gives it a size here; without
    // this its rows would not exist as children.
    private RecyclerView openQueue() {
        tap("List");
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        PlayerTestSupport.layout(list, 480, 400);
        return list;
    }

    @Test
    public void queueDialogListsPlaysAndDeletes() throws Exception {
        launch();
        // With an empty playlist the List button opens no dialog.
        tap("List");
        assertNull(ShadowDialog.getLatestDialog());

        PlayerTestSupport.playerWith(tmp.getRoot(), 5000, "a", "b", "c");
        // Position 1 makes the second song current, so its row is cyan and the others white.
        player.setPosition(1);
        idle(20);
        RecyclerView list = openQueue();
        PlayerListDialog dialog = (PlayerListDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, list.getChildCount());
        TextView rowB = (TextView) list.getChildAt(1).findViewById(R.id.title);
        assertEquals("Title b", rowB.getText().toString());
        assertEquals(Color.parseColor("#00ffff"), rowB.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());

        // Tapping a row plays it and dismisses the dialog.
        list.getChildAt(2).performClick();
        idle(20);
        assertEquals("Title c", text(R.id.title));
        assertFalse(dialog.isShowing());

        // delete a; then a tap on b (now first) plays b
        list = openQueue();
        // The delete removes the song from the player's playlist at once. The list then idles a
        // second and is laid out again. The row is taken by adapter position because the child at
        // index 0 can still be the removed row's view while it animates out.
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertEquals(2, player.getPlaylist().size());
        assertEquals("b", player.getPlaylist().get(0).getId());
        idle(1000);
        PlayerTestSupport.layout(list, 480, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(20);
        assertEquals("Title b", text(R.id.title));
    }

    @Test
    public void volumeKnobFollowsAndSetsTheMusicStream() throws Exception {
        // The stream volume is set before launch so the knob's starting value is read from it.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        launch();
        View knob = main.findViewById(R.id.soundCroller);
        assertEquals(3, field(knob, "progress"));
        assertEquals(max, field(knob, "max"));

        // a touch straight above the centre is half way round the knob
        PlayerTestSupport.layout(knob, 200, 200);
        // The knob's centre is (100, 100), so a touch at (100, 0) sits straight above it. Half of
        // max is rounded, so a max of 15 would give 8.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        // The volume-changed broadcast makes the knob reread the stream.
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(20);
        assertEquals(max - 1, field(knob, "progress"));
    }

    @Test
    public void visualizerPagerWrapsHidesArrowsAndDrawsTheVisiblePage() throws Exception {
        launch("a", "b");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        View left = main.findViewById(R.id.button_left);
        View right = main.findViewById(R.id.button_right);
        List<View> pages = (List<View>) field(main, "pageViews");

        // The pager wraps at both ends: left from page 0 lands on page 3, and right from 3 goes on
        // to 0, 1 and 2.
        left.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertDrawing(pages, 3);
        for (int page : new int[]{0, 1, 2}) {
            right.performClick();
            assertEquals(page, pager.getCurrentItem());
            assertDrawing(pages, page);
        }

        // arrows show on a touch and hide 2 s after the last one
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, left.getVisibility());
        // The hide timer restarts on every touch. The arrows still show 1500 ms after the up, 3000
        // ms after the down. The next 600 ms passes the 2 s mark and both are gone.
        idle(1500);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1500);
        assertEquals(View.VISIBLE, right.getVisibility());
        idle(600);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        // playing: the disc turns and the player's Visualizer feeds the pages; paused: it stops
        main.findViewById(R.id.button_player_status).performClick();
        // The capture triggered below must reach page 2 through the player's enabled Visualizer;
        // pausing then clears the disc animation.
        idle(20);
        View disc = pages.get(1).findViewById(R.id.plastic_dish_body);
        assertNotNull(disc.getAnimation());
        assertTrue(player.getVisualizer().getEnabled());
        shadowOf(player.getVisualizer()).triggerDataCapture();
        assertNotNull(field(pages.get(2), "waveform"));
        assertNotNull(field(pages.get(2), "fft"));
        main.findViewById(R.id.button_player_status).performClick();
        assertNull(disc.getAnimation());
    }

    private static void assertDrawing(List<View> pages, int visible) throws Exception {
        // Page 1, the disc page, is skipped; each other page must draw only when it is the visible
        // one.
        for (int i : new int[]{0, 2, 3}) {
            assertEquals("page " + i, i == visible, field(pages.get(i), "shouldDraw"));
        }
    }

    @Test
    public void drawerRowsAndSearchOpenTheirScreens() throws Exception {
        launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // Forty computeScroll calls 20 ms apart give the drawer 800 ms to finish its slide.
        tap("Menu");
        // the slide runs from draw passes, which Robolectric does not make: call what they call
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            idle(20);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        Class<?>[] screens = {LocalMusicActivity.class, EqualizerActivity.class, SettingActivity.class, SearchActivity.class};
        String[] labels = {"Local music", "Equalizer", "Settings", "Search"};
        // The labels and screens arrays are matched by index, so both must change together.
        for (int i = 0; i < 4; i++) {
            tap(labels[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Follow us opens a fixed link through an ACTION_VIEW intent.
        tap("Follow us");
        Intent follow = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://social.example/player", follow.getDataString());
        tap("Sleep timer");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimerDialog);
    }

    @Test
    public void praiseDialogOnTheSecondStartAndBannerLoopWhileStarted() throws Exception {
        // The first launch shows no praise dialog and posts message 100 on the handler, which stop
        // removes. A second launch in the same test counts as the second start and shows the
        // dialog. Its positive button starts a store view for this package from the application,
        // then dismisses the dialog.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        Handler handler = (Handler) field(main, "handler");
        assertTrue(handler.hasMessages(100));
        controller.stop();
        assertFalse(handler.hasMessages(100));
        controller.destroy();

        launch();
        SystemDialog praise = (SystemDialog) ShadowDialog.getLatestDialog();
        assertTrue(praise.isShowing());
        praise.findViewById(R.id.positive).performClick();
        Intent store = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        assertFalse(praise.isShowing());
    }
}
