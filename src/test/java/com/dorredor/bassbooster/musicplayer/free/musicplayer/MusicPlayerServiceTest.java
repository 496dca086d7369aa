/*
 * Tests the playback service and PlaylistPlayer on Robolectric's shadow MediaPlayer and the
 * shadowed audio effects. It covers loading a song and fading it in, setting up the equalizer,
 * bass boost and virtualizer, and releasing the visualizer. It also covers what completion, a
 * missing file, next and previous do in each play mode, and how headset buttons are handled. start
 * stores the mode, starts the service with the effects on and fills the player with 3000 ms songs;
 * some tests start the service themselves with the effects off. Time moves only through
 * PlayerTestSupport.idle, so every volume, position or status check depends on how far time was
 * moved before it.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashSet;
import java.util.Set;

import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.activeMediaPlayer;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.field;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.PlayerTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 and 8: the playback service, the player it sets up and its headset callback; the mode
 * rules of next and previous.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class MusicPlayerServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test so modes, switches and the player left by the last test do not
        // reach this one.
        PlayerTestSupport.reset();
    }

    private PlaylistPlayer start(String mode, String... songs) throws Exception {
        // The mode is stored before the service starts so the player reads it from settings.
        // completionFollowsTheStoredModeThenTheSetOne depends on this order.
        SettingsStore.getInstance().put(app, "_player_mode_", mode);
        PlayerTestSupport.startService(true);
        // Every song lasts 3000 ms. The 3100 ms and 2500 ms idles in the completion and fade tests
        // are measured against this length.
        return PlayerTestSupport.playerWith(tmp.getRoot(), 3000, songs);
    }

    private static String song(PlaylistPlayer player) {
        // A song is identified by the id given to playerWith, such as "a".
        return player.getCurrentSong().getId();
    }

    @Test
    public void playingAPositionLoadsFadesInAndSetsTheEffects() throws Exception {
        // A 1000 ms fade, so about half way through, near 500 ms, the left volume should be about
        // 0.5.
        SettingsStore.getInstance().put(app, "_setting_fade_current_time_", 1000);
        PlaylistPlayer player = start("_music_player_mode_cycle_", "a", "b", "c");
        player.setPosition(1);
        MediaPlayer mp = activeMediaPlayer();
        ShadowMediaPlayer shadow = shadowOf(mp);
        // The data source is checked before any idle, so setPosition must have loaded song b by
        // the time it returns.
        assertEquals(DataSource.toDataSource(player.getCurrentSong().getUrl()), shadow.getDataSource());
        idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(mp.isPlaying());
        // the fade-in takes _setting_fade_current_time_
        idle(480);
        assertEquals(0.5f, shadow.getLeftVolume(), 0.1f);
        idle(1000);
        assertEquals(1f, shadow.getLeftVolume(), 0.001f);

        // the engine's effects, on (_equalizer_switch_) with the stored preset's levels
        BassBoost bass = (BassBoost) field(field(player, "bassBoostController"), "bassBoost");
        Virtualizer virt = (Virtualizer) field(field(player, "virtualizerController"), "virtualizer");
        assertTrue(player.getEqualizer().getEnabled() && bass.getEnabled() && virt.getEnabled());
        // The expected levels and strengths are the preset values read from settings when the
        // effects are set up.
        assertEquals(0, player.getEqualizer().getBandLevel((short) 0));
        assertEquals(400, player.getEqualizer().getBandLevel((short) 4));
        assertEquals(500, bass.getRoundedStrength());
        assertEquals(1000, virt.getRoundedStrength());
    }

    @Test
    public void effectsStayOffWhileTheEqualizerSwitchIsOff() throws Exception {
        PlayerTestSupport.startService(false);
        assertFalse(PlaylistPlayer.getInstance().getEqualizer().getEnabled());
        assertFalse(((BassBoost) field(field(PlaylistPlayer.getInstance(), "bassBoostController"), "bassBoost")).getEnabled());
    }

    @Test
    public void effectsTheDeviceRefusesLeavePlaybackGoing() throws Exception {
        // a three-band device: the stored preset's first three bands are set
        ShadowDeviceEqualizer.bands = 3;
        PlaylistPlayer player = start("_music_player_mode_cycle_", "a", "b");
        player.setPosition(0);
        idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertEquals(200, player.getEqualizer().getBandLevel((short) 2));
        // no equalizer can be made for the next song (a bad session): it plays without one
        ShadowDeviceEqualizer.bands = 0;
        // Even though no equalizer can be made, next must still load b and go on playing.
        player.next();
        idle(20);
        assertEquals("b", song(player));
        assertEquals("_music_player_status_playing_", player.getStatus());
    }

    private static boolean released(Visualizer visualizer) {
        // A released Visualizer throws IllegalStateException from getEnabled, so a throw here
        // means it was released.
        try {
            visualizer.getEnabled();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void eachSongAndTheServicesEndReleaseTheVisualizer() throws Exception {
        MusicPlayerService service = PlayerTestSupport.startService(false);
        PlaylistPlayer player = PlayerTestSupport.playerWith(tmp.getRoot(), 3000, "a", "b");
        player.setPosition(0);
        Visualizer first = player.getVisualizer();
        // next must release the first visualizer and make a new one. onDestroy must then release
        // the second.
        player.next();
        Visualizer second = player.getVisualizer();
        assertTrue(released(first));
        assertFalse(released(second));
        service.onDestroy();
        assertTrue(released(second));
    }

    @Test
    public void completionFollowsTheStoredModeThenTheSetOne() throws Exception {
        PlaylistPlayer player = start("_music_player_mode_single_", "a", "b", "c");
        player.setPosition(0);
        // 3100 ms is past the end of the 3000 ms song. In single mode completion plays a again, so
        // the engine is still playing a.
        idle(3100);
        assertEquals("a", song(player));
        assertTrue(activeMediaPlayer().isPlaying());

        // The mode set at runtime replaces the stored one. In cycle mode, completion moves b on to
        // c.
        player.setMode("_music_player_mode_cycle_");
        player.setPosition(1);
        idle(3100);
        assertEquals("c", song(player));
        // the last song is followed by itself (clamped)
        idle(3100);
        assertEquals("c", song(player));
        assertEquals("_music_player_status_playing_", player.getStatus());
    }

    @Test
    public void aMissingFileSkipsOnAndStopsWhereNothingFollows() throws Exception {
        // From position 1, the player must move past the unplayable song to c within 50 ms.
        PlaylistPlayer player = start("_music_player_mode_cycle_", "a", "missing1", "c", "missing2");
        player.setPosition(1);
        idle(50);
        assertEquals("c", song(player));
        assertEquals("_music_player_status_playing_", player.getStatus());

        // Position 3 is the last song and cannot be played. With nothing after it, the player
        // stops rather than going back to the start.
        player.setPosition(3);
        idle(50);
        assertEquals("_music_player_status_stopped_", player.getStatus());
        // In single mode, picking the unplayable song stops playback at once, with no idle needed.
        // Picking a playable song afterwards plays again.
        player.setMode("_music_player_mode_single_");
        player.setPosition(1);
        assertEquals("_music_player_status_stopped_", player.getStatus());
        player.setPosition(0);
        idle(50);
        assertEquals("_music_player_status_playing_", player.getStatus());
    }

    @Test
    public void nextFadesTheOldSongOutAndItsEndStartsNothing() throws Exception {
        PlaylistPlayer player = start("_music_player_mode_cycle_", "a", "b", "c", "d");
        // next 0.5 s before the end of a (first engine), then of b (second engine)
        player.setPosition(0);
        // Leaves 500 ms of song a. After next, the old engine fades out over 2 s while it
        // finishes: at 1000 ms its volume is about 0.5, and by 2100 ms it has ended. Its
        // completion must not move the player on. The final idle(400) brings the new song to 1000
        // + 1100 + 400 = 2500 ms, the same timing, for the next pass.
        idle(2500);
        for (String next : new String[]{"b", "c"}) {
            MediaPlayer old = activeMediaPlayer();
            player.next();
            idle(1000);
            // half way through the default 2 s fade; the old song ends meanwhile
            assertEquals(0.5f, shadowOf(old).getLeftVolume(), 0.1f);
            idle(1100);
            assertFalse(old.isPlaying());
            assertEquals(next, song(player));
            idle(400);
        }
    }

    @Test
    public void nextAndPreviousFollowTheModeAndStopAtTheEnds() throws Exception {
        PlaylistPlayer player = start("_music_player_mode_cycle_", "a", "b", "c");
        player.setPosition(0);
        // previous on the first song stays on a. Three nexts from a stop at c rather than going
        // round.
        player.previous();
        assertEquals("a", song(player));
        player.next();
        player.next();
        player.next();
        assertEquals("c", song(player));
        player.previous();
        assertEquals("b", song(player));

        player.setMode("_music_player_mode_single_");
        // In single mode this next and previous pair must end on b.
        player.next();
        player.previous();
        assertEquals("b", song(player));

        player.setMode("_music_player_mode_random_");
        Set<String> seen = new HashSet<>();
        // Forty random nexts over three songs must between them reach every song.
        for (int i = 0; i < 40; i++) {
            player.next();
            seen.add(song(player));
        }
        assertEquals(3, seen.size());
    }

    /** One press of a headset key: a key-down then a key-up broadcast, as a device sends them. */
    private static void key(int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            // Idles after each broadcast so the receiver handles the key-down before the key-up
            // arrives.
            PlayerTestSupport.idle(20);
        }
    }

    /**
     * presses hook presses, then the receiver's one-second timer (a real thread) runs out.
     */
    private static void hook(int presses) throws InterruptedException {
        for (int i = 0; i < presses; i++) {
            key(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        // The receiver's timer runs on a real thread, so this waits 1.5 s of wall time. It then
        // runs the main-looper tasks that thread posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerTestSupport.idle(20);
    }

    @Test
    public void headsetHookClicksPlayPauseNextAndPrevious() throws Exception {
        // Media-button broadcasts reach the declared HeadSet receiver; hook presses within
        // a second count as one, two or three clicks, acted on by the service's callback
        PlayerTestSupport.startService(false);
        PlaylistPlayer player = PlayerTestSupport.playerWith(tmp.getRoot(), 60000, "a", "b", "c");
        // One click with nothing playing starts song a. Later single clicks toggle pause and play,
        // two clicks go to the next song and three go to the previous one.
        hook(1);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertEquals("a", player.getCurrentSong().getId());
        hook(1);
        assertEquals("_music_player_status_paused_", player.getStatus());
        hook(1);
        assertEquals("_music_player_status_playing_", player.getStatus());
        hook(2);
        assertEquals("b", player.getCurrentSong().getId());
        hook(3);
        assertEquals("a", player.getCurrentSong().getId());

        // next and previous keys act at once, one song a press
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b", player.getCurrentSong().getId());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("a", player.getCurrentSong().getId());

        // nothing while the headset setting is off
        SettingsStore.getInstance().put(RuntimeEnvironment.getApplication(), "_setting_headset_", false);
        // With the setting off, neither the hook nor the next key may change the status or the
        // song.
        hook(1);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertEquals("a", player.getCurrentSong().getId());
    }
}
