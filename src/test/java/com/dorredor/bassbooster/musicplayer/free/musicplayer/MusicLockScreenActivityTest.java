/*
 * Checks the lock-screen player end to end. With a playback service and a three-song player of
 * 10000 ms songs in place, a screen-off broadcast should start MusicLockScreenActivity, and the
 * test builds the activity from that very intent. It then drives the screen's views: the
 * play/pause toggle, next and previous, the position and volume seek bars, and a sideways swipe.
 * Each assertion reads the result back from the player, the media engine or the audio stream.
 * PlayerTestSupport supplies the reset, the service, the player, and the idle, drag and layout
 * helpers that move time forward and fake touches.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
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

import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.drag;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen off opens the lock-screen player, which shows and drives the playing song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class MusicLockScreenActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    // Set only in showsAndDrivesThePlayingSong; text() needs it set before it is called.
    private PlaylistPlayer player;
    private MusicLockScreenActivity lock;

    @Before
    public void setUp() throws Exception {
        // Runs first so that state left by an earlier test is cleared before the service and
        // player are made.
        PlayerTestSupport.reset();
        PlayerTestSupport.startService(false);
        player = PlayerTestSupport.playerWith(tmp.getRoot(), 10000, "a", "b", "c");
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Gives the screen-off receiver time to run and start the activity before the
        // started-activity queue is read.
        idle(20);
        // Takes the next started intent off the queue, or returns null when nothing was started,
        // which is what the switch-off case expects.
        return shadowOf(app).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffOpensItOnlyWhileTheSwitchIsOn() {
        // With this setting false the receiver must start nothing; the same key set to true must
        // start the lock screen.
        SettingsStore.getInstance().put(app, "_switch_music_lock_", false);
        assertNull(screenOff());
        SettingsStore.getInstance().put(app, "_switch_music_lock_", true);
        Intent intent = screenOff();
        assertEquals(MusicLockScreenActivity.class.getName(), intent.getComponent().getClassName());
        // The intent comes from a broadcast receiver rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK to start.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void showsAndDrivesThePlayingSong() throws Exception {
        player.setPosition(0);
        idle(20);
        // Building the activity from the intent screenOff caught checks that it opens from exactly
        // what the receiver sends.
        lock = Robolectric.buildActivity(MusicLockScreenActivity.class, screenOff()).setup().get();
        View state = lock.findViewById(R.id.music_lock_player_state);
        assertEquals("Title a", text(R.id.music_lock_title));
        assertEquals("Singer a", text(R.id.music_lock_subtitle));
        // The play/pause view's selected state mirrors playback, so selected means playing.
        assertTrue(state.isSelected());
        // 2000 ms into the 10000 ms song set up in setUp, the labels read 00:02 of 00:10.
        idle(2000);
        assertEquals("00:02", text(R.id.music_lock_current_progress));
        assertEquals("00:10", text(R.id.music_lock_total_length));

        state.performClick();
        assertEquals("_music_player_status_paused_", player.getStatus());
        assertFalse(state.isSelected());
        state.performClick();
        assertEquals("_music_player_status_playing_", player.getStatus());
        PlayerTestSupport.withText(lock.getWindow().getDecorView(), "Next").performClick();
        idle(20);
        assertEquals("Title b", text(R.id.music_lock_title));
        PlayerTestSupport.withText(lock.getWindow().getDecorView(), "Prev").performClick();
        idle(20);
        assertEquals("Title a", text(R.id.music_lock_title));

        SeekBar progress = (SeekBar) lock.findViewById(R.id.music_lock_seekBar);
        // A 1000 px wide bar makes drag x values map straight to fractions. Ending the drag at 500
        // is half way, so 5000 ms of 10000, checked within 300 ms.
        PlayerTestSupport.layout(progress, 1000, 40);
        drag(progress, 200, 500);
        idle(20);
        assertEquals(5000, PlayerTestSupport.activeMediaPlayer().getCurrentPosition(), 300);

        // volume: the bar sets the stream, a volume broadcast moves the bar
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = (SeekBar) lock.findViewById(R.id.music_lock_volume_seekBar);
        PlayerTestSupport.layout(volume, 1000, 40);
        // Ends the drag at 400 of 1000 px. The resulting volume depends on the stream's maximum,
        // so only a nonzero value that equals the bar's progress is checked.
        drag(volume, 100, 400);
        int set = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(set > 0);
        assertEquals(volume.getProgress(), set);
        // Changes the stream outside the bar, then broadcasts, to check that the screen follows
        // outside volume changes. set + 3 must stay within the stream's maximum for the final
        // check to hold.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, set + 3, 0);
        lock.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(20);
        assertEquals(set + 3, volume.getProgress());

        // a swipe right past half the width closes it; a shorter one does not
        View root = lock.getWindow().getDecorView();
        // Read by reflection because the field is private. The swipe threshold is half of this
        // width.
        int width = (Integer) PlayerTestSupport.field(lock, "screenWidth");
        // The drag covers a third of the width, under half, so the activity must stay open.
        drag(root, 10, 10 + width / 3);
        assertFalse(lock.isFinishing());
        // From 10 to 20 + width/2 the drag covers width/2 + 10, just past half, which must close
        // the activity.
        drag(root, 10, 20 + width / 2);
        assertTrue(lock.isFinishing());
    }
}
