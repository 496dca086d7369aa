package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: screen off opens the lock-screen player, which shows and drives the playing song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVirtualizerStrength.class)
public class MusicLockScreenActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private PlaylistPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        PlayerTestSupport.startService(false);
        player = PlaylistPlayer.getInstance();
        ArrayList<Music> list = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            list.add(PlayerTestSupport.song(tmp.getRoot(), name, 10000));
        }
        player.setPlaylist(list);
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        PlayerTestSupport.idle(20);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void drag(View v, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    private static void size(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void screenOffOpensItOnlyWhileTheSwitchIsOn() {
        SettingsStore.getInstance().put(app, "_switch_music_lock_", false);
        assertNull(screenOff());
        SettingsStore.getInstance().put(app, "_switch_music_lock_", true);
        Intent lock = screenOff();
        assertEquals(MusicLockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void showsAndDrivesThePlayingSong() throws Exception {
        player.setPosition(0);
        PlayerTestSupport.idle(20);
        MusicLockScreenActivity lock = Robolectric.buildActivity(MusicLockScreenActivity.class, screenOff())
                .setup().get();
        View state = lock.findViewById(R.id.music_lock_player_state);
        assertEquals("Title a", ((TextView) lock.findViewById(R.id.music_lock_title)).getText().toString());
        assertEquals("Singer a", ((TextView) lock.findViewById(R.id.music_lock_subtitle)).getText().toString());
        assertTrue(state.isSelected());
        PlayerTestSupport.idle(2000);
        assertEquals("00:02", ((TextView) lock.findViewById(R.id.music_lock_current_progress)).getText().toString());
        assertEquals("00:10", ((TextView) lock.findViewById(R.id.music_lock_total_length)).getText().toString());

        state.performClick();
        assertEquals("_music_player_status_paused_", player.getStatus());
        assertFalse(state.isSelected());
        state.performClick();
        assertEquals("_music_player_status_playing_", player.getStatus());
        PlayerTestSupport.withText(lock.getWindow().getDecorView(), "Next").performClick();
        PlayerTestSupport.idle(20);
        assertEquals("Title b", ((TextView) lock.findViewById(R.id.music_lock_title)).getText().toString());
        PlayerTestSupport.withText(lock.getWindow().getDecorView(), "Prev").performClick();
        PlayerTestSupport.idle(20);
        assertEquals("Title a", ((TextView) lock.findViewById(R.id.music_lock_title)).getText().toString());

        // seek by drag
        SeekBar progress = (SeekBar) lock.findViewById(R.id.music_lock_seekBar);
        size(progress, 1000, 40);
        drag(progress, 200, 500);
        PlayerTestSupport.idle(20);
        assertEquals(5000, PlayerTestSupport.activeMediaPlayer().getCurrentPosition(), 300);

        // volume: the bar sets the stream, a volume broadcast moves the bar
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) lock.findViewById(R.id.music_lock_volume_seekBar);
        size(volume, 1000, 40);
        drag(volume, 100, 400);
        int set = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume.getProgress(), set);
        assertTrue(set > 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, set + 3, 0);
        lock.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        PlayerTestSupport.idle(20);
        assertEquals(set + 3, volume.getProgress());

        // a swipe right past half the width closes it; a shorter one does not
        View root = lock.getWindow().getDecorView();
        int width = (Integer) PlayerTestSupport.field(lock, "screenWidth");
        drag(root, 10, 10 + width / 3);
        assertFalse(lock.isFinishing());
        drag(root, 10, 20 + width / 2);
        assertTrue(lock.isFinishing());
    }
}
