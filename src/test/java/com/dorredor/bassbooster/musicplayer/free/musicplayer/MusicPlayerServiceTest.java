package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the playback service and the player it sets up, on songs known to Robolectric's
 * MediaPlayer; and the mode rules of next and previous.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVirtualizerStrength.class)
public class MusicPlayerServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.reset();
    }

    private PlaylistPlayer startWith(String mode, String... names) throws Exception {
        SettingsStore.getInstance().put(RuntimeEnvironment.getApplication(), "_player_mode_", mode);
        PlayerTestSupport.startService(true);
        ArrayList<Music> list = new ArrayList<>();
        for (String name : names) {
            Music song = PlayerTestSupport.song(tmp.getRoot(), name, 3000);
            if (name.startsWith("missing")) {
                new java.io.File(song.getUrl()).delete();
            }
            list.add(song);
        }
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        player.setPlaylist(list);
        PlayerEventDispatcher.getInstance().addListener(new PlayerEventDispatcher.PlayerListener() {
            @Override
            public void onStatusChanged(String status) {
                events.add(status);
            }

            @Override
            public void onSongChanged(Music song) {
                events.add(song.getId());
            }

            @Override
            public void onProgress(int position, int duration) {
                events.add(position + "/" + duration);
            }
        });
        return player;
    }

    @Test
    public void playingAPositionLoadsFadesInTicksAndSetsTheEffects() throws Exception {
        SettingsStore.getInstance().put(RuntimeEnvironment.getApplication(), "_setting_fade_current_time_", 1000);
        PlaylistPlayer player = startWith("_music_player_mode_cycle_", "a", "b", "c");

        player.setPosition(1);
        assertEquals("b", events.get(0));
        MediaPlayer mp = PlayerTestSupport.activeMediaPlayer();
        ShadowMediaPlayer shadow = shadowOf(mp);
        assertTrue(shadow.getDataSource().equals(
                org.robolectric.shadows.util.DataSource.toDataSource(player.getCurrentSong().getUrl())));

        PlayerTestSupport.idle(20);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertTrue(mp.isPlaying());
        // the fade takes _setting_fade_current_time_ (1000 ms): half way the volume is about 0.5
        PlayerTestSupport.idle(480);
        assertEquals(0.5f, shadow.getLeftVolume(), 0.1f);
        PlayerTestSupport.idle(1000);
        assertEquals(1f, shadow.getLeftVolume(), 0.001f);
        // a tick a second with the position and the length
        assertTrue(events.toString(), events.contains("1000/3000") || events.contains("1010/3000"));

        // equalizer, bass boost and virtualizer of the engine, from the stored preset
        Equalizer eq = player.getEqualizer();
        BassBoost bass = (BassBoost) PlayerTestSupport.field(PlayerTestSupport.field(player, "bassBoostController"), "bassBoost");
        Virtualizer virt = (Virtualizer) PlayerTestSupport.field(PlayerTestSupport.field(player, "virtualizerController"), "virtualizer");
        assertTrue(eq.getEnabled() && bass.getEnabled() && virt.getEnabled());
        assertEquals(0, eq.getBandLevel((short) 0));
        assertEquals(400, eq.getBandLevel((short) 4));
        assertEquals(500, bass.getRoundedStrength());
        assertEquals(1000, virt.getRoundedStrength());
    }

    @Test
    public void effectsStayOffWhileTheEqualizerSwitchIsOff() throws Exception {
        PlayerTestSupport.startService(false);
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        assertFalse(player.getEqualizer().getEnabled());
        assertFalse(((BassBoost) PlayerTestSupport.field(PlayerTestSupport.field(player, "bassBoostController"), "bassBoost")).getEnabled());
        assertFalse(((Virtualizer) PlayerTestSupport.field(PlayerTestSupport.field(player, "virtualizerController"), "virtualizer")).getEnabled());
    }

    @Test
    public void completionFollowsTheMode() throws Exception {
        PlaylistPlayer player = startWith("_music_player_mode_cycle_", "a", "b", "c");
        player.setPosition(1);
        PlayerTestSupport.idle(3100);
        assertEquals("c", player.getCurrentSong().getId());
        // the last song is followed by itself (clamped)
        PlayerTestSupport.idle(3100);
        assertEquals("c", player.getCurrentSong().getId());
        assertEquals("_music_player_status_playing_", player.getStatus());

        player.setMode("_music_player_mode_single_");
        player.setPosition(0);
        PlayerTestSupport.idle(3100);
        assertEquals("a", player.getCurrentSong().getId());
        assertTrue(PlayerTestSupport.activeMediaPlayer().isPlaying());
    }

    @Test
    public void aMissingFileSkipsOnAndStopsWhereNothingFollows() throws Exception {
        PlaylistPlayer player = startWith("_music_player_mode_cycle_", "a", "missing1", "c", "missing2");
        player.setPosition(1);
        PlayerTestSupport.idle(50);
        assertEquals("c", player.getCurrentSong().getId());
        assertEquals("_music_player_status_playing_", player.getStatus());

        player.setPosition(3);
        PlayerTestSupport.idle(50);
        assertEquals("_music_player_status_stopped_", player.getStatus());
        player.setMode("_music_player_mode_single_");
        player.setPosition(1);
        assertEquals("_music_player_status_stopped_", player.getStatus());
        player.setPosition(0);
        PlayerTestSupport.idle(50);
        assertEquals("_music_player_status_playing_", player.getStatus());
    }

    @Test
    public void nextFadesTheOldSongOutAndItsEndStartsNothing() throws Exception {
        PlaylistPlayer player = startWith("_music_player_mode_cycle_", "a", "b", "c", "d");
        // next 0.5 s before the end of a (first engine), then of b (second engine)
        player.setPosition(0);
        PlayerTestSupport.idle(2500);
        for (String song : new String[]{"b", "c"}) {
            MediaPlayer old = PlayerTestSupport.activeMediaPlayer();
            player.next();
            PlayerTestSupport.idle(1000);
            // half way through the default 2 s fade; the old song ends meanwhile
            assertEquals(0.5f, shadowOf(old).getLeftVolume(), 0.1f);
            PlayerTestSupport.idle(1100);
            assertFalse(old.isPlaying());
            assertEquals(song, player.getCurrentSong().getId());
            PlayerTestSupport.idle(400);
        }
    }

    @Test
    public void nextAndPreviousFollowTheModeAndStopAtTheEnds() throws Exception {
        PlaylistPlayer player = startWith("_music_player_mode_cycle_", "a", "b", "c");
        player.setPosition(0);
        player.previous();
        assertEquals("a", player.getCurrentSong().getId());
        player.next();
        player.next();
        assertEquals("c", player.getCurrentSong().getId());
        player.next();
        assertEquals("c", player.getCurrentSong().getId());
        player.previous();
        assertEquals("b", player.getCurrentSong().getId());

        player.setMode("_music_player_mode_single_");
        player.next();
        player.previous();
        assertEquals("b", player.getCurrentSong().getId());

        player.setMode("_music_player_mode_random_");
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 40; i++) {
            player.next();
            seen.add(player.getCurrentSong().getId());
        }
        assertEquals(3, seen.size());
    }
}
