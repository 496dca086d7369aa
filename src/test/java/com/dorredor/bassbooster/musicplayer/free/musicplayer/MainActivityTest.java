package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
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
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.visualizer.VisualizerView;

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

import java.util.ArrayList;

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
@Config(shadows = ShadowVirtualizerStrength.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlaylistPlayer player;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.reset();
        PlayerTestSupport.startService(false);
        player = PlaylistPlayer.getInstance();
    }

    private void launchWithSongs() throws Exception {
        ArrayList<Music> list = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            Music song = PlayerTestSupport.song(tmp.getRoot(), name, 5000);
            song.setCover(tmp.getRoot() + "/" + name + ".png");
            list.add(song);
        }
        player.setPlaylist(list);
        launch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        PlayerTestSupport.idle(20);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void tap(String label) {
        PlayerTestSupport.withText(main.getWindow().getDecorView(), label).performClick();
        PlayerTestSupport.idle(20);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void playBarPlaysPausesSkipsSeeksAndCyclesTheMode() throws Exception {
        launchWithSongs();
        View status = main.findViewById(R.id.button_player_status);
        assertEquals("No song playing", text(R.id.title));

        // stopped: the current song starts
        status.performClick();
        PlayerTestSupport.idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(status.isSelected());
        assertEquals("Title a", text(R.id.title));
        assertEquals("Singer a", text(R.id.subtitle));
        ImageView cover = (ImageView) main.getWindow().getDecorView().findViewById(R.id.plastic_dish_cover);
        assertEquals(tmp.getRoot() + "/a.png", PlayerTestSupport.field(cover.getTag(), "model"));
        PlayerTestSupport.idle(2000);
        assertEquals("00:02", text(R.id.current_progress));
        assertEquals("00:05", text(R.id.max_progress));
        SeekBar bar = (SeekBar) main.findViewById(R.id.player_seekBar);
        assertEquals(5000, bar.getMax());
        assertEquals(2000, bar.getProgress(), 20);

        // playing: pause; the time stands still
        status.performClick();
        PlayerTestSupport.idle(2000);
        assertEquals("_music_player_status_paused_", player.getStatus());
        assertFalse(status.isSelected());
        assertFalse(PlayerTestSupport.activeMediaPlayer().isPlaying());
        assertEquals(2000, PlayerTestSupport.activeMediaPlayer().getCurrentPosition(), 20);

        // paused: resume
        status.performClick();
        PlayerTestSupport.idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(PlayerTestSupport.activeMediaPlayer().isPlaying());

        // a drag on the seek bar moves the player
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        touch(bar, MotionEvent.ACTION_DOWN, 500, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 700, 20);
        touch(bar, MotionEvent.ACTION_UP, 700, 20);
        PlayerTestSupport.idle(20);
        assertTrue(PlayerTestSupport.activeMediaPlayer().getCurrentPosition() >= 3400);
        PlayerTestSupport.idle(1000);
        assertTrue(bar.getProgress() >= 3400);

        // next and previous in cycle mode
        tap("Next");
        assertEquals("Title b", text(R.id.title));
        assertEquals(tmp.getRoot() + "/b.png", PlayerTestSupport.field(cover.getTag(), "model"));
        tap("Prev");
        assertEquals("Title a", text(R.id.title));

        // the mode button: cycle -> single -> random -> cycle, image, stored value, player's mode
        ImageView mode = (ImageView) main.findViewById(R.id.button_player_mode);
        String[] modes = {"_music_player_mode_single_", "_music_player_mode_random_", "_music_player_mode_cycle_"};
        int[] images = {R.mipmap.player_mode_single, R.mipmap.player_mode_random, R.mipmap.player_mode_cycle};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(images[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
            assertEquals(modes[i], SettingsStore.getInstance().getString(main, "_player_mode_", null));
            assertEquals(modes[i], PlayerTestSupport.field(player, "mode"));
        }
        mode.performClick();
        tap("Next");
        assertEquals("Title a", text(R.id.title));
    }

    @Test
    public void queueDialogListsPlaysAndDeletes() throws Exception {
        launch();
        tap("List");
        assertNull(ShadowDialog.getLatestDialog());

        main.finish();
        launchWithSongs();
        player.setPosition(1);
        PlayerTestSupport.idle(20);
        tap("List");
        PlayerListDialog dialog = (PlayerListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        assertEquals(3, list.getChildCount());
        TextView rowB = (TextView) list.getChildAt(1).findViewById(R.id.title);
        assertEquals("Title b", rowB.getText().toString());
        assertEquals(Color.parseColor("#00ffff"), rowB.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());

        list.getChildAt(2).performClick();
        PlayerTestSupport.idle(20);
        assertEquals("c", player.getCurrentSong().getId());
        assertEquals("Title c", text(R.id.title));
        assertFalse(dialog.isShowing());

        tap("List");
        dialog = (PlayerListDialog) ShadowDialog.getLatestDialog();
        list = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertEquals(2, player.getPlaylist().size());
        assertEquals("b", player.getPlaylist().get(0).getId());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void volumeKnobFollowsAndSetsTheMusicStream() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        launch();
        View knob = main.findViewById(R.id.soundCroller);
        assertEquals(3, PlayerTestSupport.field(knob, "progress"));
        assertEquals(max, PlayerTestSupport.field(knob, "max"));

        // a touch straight above the centre is half way round the knob
        knob.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        knob.layout(0, 0, 200, 200);
        touch(knob, MotionEvent.ACTION_DOWN, 100, 0);
        touch(knob, MotionEvent.ACTION_UP, 100, 0);
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        PlayerTestSupport.idle(20);
        ((android.content.BroadcastReceiver) PlayerTestSupport.field(main, "volumeReceiver")).onReceive(main, new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals(max - 1, PlayerTestSupport.field(knob, "progress"));
    }

    @Test
    public void visualizerPagerWrapsHidesArrowsAndDrawsTheVisiblePage() throws Exception {
        launchWithSongs();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        View left = main.findViewById(R.id.button_left);
        View right = main.findViewById(R.id.button_right);
        ArrayList<View> pages = (ArrayList<View>) PlayerTestSupport.field(main, "pageViews");
        assertEquals(4, pages.size());
        assertTrue(pages.get(0) instanceof VisualizerView && pages.get(2) instanceof VisualizerView
                && pages.get(3) instanceof VisualizerView);

        left.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertDrawing(pages, 3);
        right.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertDrawing(pages, 0);
        right.performClick();
        assertDrawing(pages, 1);
        right.performClick();
        assertDrawing(pages, 2);

        // arrows show on a touch and hide 2 s after the last one
        touch(pager, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, left.getVisibility());
        PlayerTestSupport.idle(1500);
        touch(pager, MotionEvent.ACTION_UP, 10, 10);
        PlayerTestSupport.idle(1500);
        assertEquals(View.VISIBLE, right.getVisibility());
        PlayerTestSupport.idle(600);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());

        // playing: the disc turns and the player's Visualizer feeds the pages
        main.findViewById(R.id.button_player_status).performClick();
        PlayerTestSupport.idle(20);
        View disc = pages.get(1).findViewById(R.id.plastic_dish_body);
        assertNotNull(disc.getAnimation());
        assertTrue(player.getVisualizer().getEnabled());
        shadowOf(player.getVisualizer()).triggerDataCapture();
        assertNotNull(PlayerTestSupport.field(pages.get(2), "waveform"));
        assertNotNull(PlayerTestSupport.field(pages.get(2), "fft"));
        main.findViewById(R.id.button_player_status).performClick();
        assertNull(disc.getAnimation());
    }

    private static void assertDrawing(ArrayList<View> pages, int visible) throws Exception {
        for (int i : new int[]{0, 2, 3}) {
            assertEquals("page " + i, i == visible, PlayerTestSupport.field(pages.get(i), "shouldDraw"));
        }
    }

    @Test
    public void drawerRowsAndSearchOpenTheirScreens() throws Exception {
        launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        tap("Menu");
        // the slide runs from draw passes, which Robolectric does not make: call what they call
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            PlayerTestSupport.idle(20);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        tap("Local music");
        assertStarted(LocalMusicActivity.class);
        tap("Equalizer");
        assertStarted(EqualizerActivity.class);
        tap("Settings");
        assertStarted(SettingActivity.class);
        tap("Search");
        assertStarted(SearchActivity.class);
        tap("Follow us");
        Intent follow = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://social.example/player", follow.getDataString());
        tap("Sleep timer");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimerDialog);
    }

    private void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void praiseDialogOnTheSecondStartAndBannerLoopWhileStarted() throws Exception {
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        Handler handler = (Handler) PlayerTestSupport.field(main, "handler");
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
