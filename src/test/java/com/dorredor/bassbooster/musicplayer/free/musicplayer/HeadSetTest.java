package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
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

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: media-button broadcasts reach the declared HeadSet receiver; hook presses within a second
 * count as one, two or three clicks, acted on by the service's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVirtualizerStrength.class)
public class HeadSetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlaylistPlayer player;

    @Before
    public void setUp() throws Exception {
        PlayerTestSupport.reset();
        PlayerTestSupport.startService(false);
        player = PlaylistPlayer.getInstance();
        ArrayList<Music> list = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            list.add(PlayerTestSupport.song(tmp.getRoot(), name, 60000));
        }
        player.setPlaylist(list);
    }

    private static void key(int code) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        PlayerTestSupport.idle(20);
    }

    /**
     * presses hook presses, then the receiver's one-second timer (a real thread) runs out.
     */
    private static void hook(int presses) throws InterruptedException {
        for (int i = 0; i < presses; i++) {
            key(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerTestSupport.idle(20);
    }

    @Test
    public void hookClicksPlayPauseNextAndPrevious() throws Exception {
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

        // next and previous keys act at once
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b", player.getCurrentSong().getId());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("a", player.getCurrentSong().getId());

        // nothing while the headset setting is off
        SettingsStore.getInstance().put(RuntimeEnvironment.getApplication(), "_setting_headset_", false);
        hook(1);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("_music_player_status_playing_", player.getStatus());
        assertEquals("a", player.getCurrentSong().getId());
    }
}
