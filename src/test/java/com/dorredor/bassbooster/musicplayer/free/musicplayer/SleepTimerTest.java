/*
 * Robolectric tests of the sleep timer, run with ShadowDeviceEqualizer in place of Robolectric's
 * equalizer shadow. The dialog is opened from MainActivity's navigation. The tests check that its
 * rows mark one choice, that the extra-action switch is stored, that typed minutes are clamped,
 * and that "_tag_timer_" holds the chosen row. playOneSong starts the service and plays a
 * ten-minute song, so the timer has a playing status to stop, and afterwards the stored mark
 * returns to "0".
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.SleepTimer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The sleep timer dialog from the main screen's navigation, and the timer stopping a
 * playing song at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceEqualizer.class)
public class SleepTimerTest {

    /**
     * The status strings that getStatus() returns.
     */
    static final String PLAYING = "_music_player_status_playing_";
    static final String STOPPED = "_music_player_status_stopped_";

    /** Starts the player service and plays one local file (the shadow player accepts any source). */
    static PlaylistPlayer playOneSong() throws Exception {
        // Every data source gets 600000 ms, ten minutes, with a 10 ms preparation delay. The song
        // cannot end by itself before the two-minute timer does.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(600000, 10);
            }
        });
        Robolectric.buildService(MusicPlayerService.class).create();
        File song = new File(App.getInstance().getFilesDir(), "song.mp3");
        // An empty file is enough, since the shadow player reads no content.
        new FileOutputStream(song).close();
        ArrayList<Music> list = new ArrayList<>();
        list.add(new Music("1", "Song", "Singer", song.getAbsolutePath(), "Album", null));
        PlaylistPlayer player = PlaylistPlayer.getInstance();
        player.setPlaylist(list);
        player.setPosition(0);
        // Idling one second lets the 10 ms preparation pass and playback begin.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PLAYING, player.getStatus());
        return player;
    }

    /**
     * Returns null when the key has never been stored.
     */
    static String stored(String key) {
        return SettingsStore.getInstance().getString(App.getInstance(), key, null);
    }

    @Test
    public void dialogMarksOneChoiceClampsMinutesAndTheTimerStopsPlayback() throws Exception {
        PlaylistPlayer player = playOneSong();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationTimer(null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A row tap marks that row alone
        dialog.findViewById(R.id.layoutMinutes_20).performClick();
        dialog.findViewById(R.id.layoutMinutes_10).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tagMinutes_10).getVisibility());
        int[] others = {R.id.tagNotOpen, R.id.tagMinutes_20, R.id.tagMinutes_30, R.id.tagMinutes_60};
        for (int id : others) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }

        // The extra-action switch (on by default) is stored at each tap
        dialog.findViewById(R.id.tagExtraAction).performClick();
        // The default is true, so a single tap must store false.
        assertFalse(SettingsStore.getInstance().getBoolean(App.getInstance(), "_tag_timer_extra_action_", true));

        // Typed minutes are kept within 0..720; the last typed value is the timer's length
        EditText input = (EditText) dialog.findViewById(R.id.editText);
        // 900 is clamped down to 720 and -3 up to 0.
        input.setText("900");
        assertEquals("720", input.getText().toString());
        input.setText("-3");
        assertEquals("0", input.getText().toString());
        input.setText("2");

        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        // The stored mark is the tapped row, "10", not the typed 2 minutes.
        assertEquals("10", stored("_tag_timer_"));

        // The timer runs 120 s from the typed 2: at 110 s the song still plays, and by 125 s it
        // has stopped and the mark is back to "0".
        ShadowLooper.idleMainLooper(110, TimeUnit.SECONDS);
        assertEquals(PLAYING, player.getStatus());
        assertEquals("10", stored("_tag_timer_"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(STOPPED, player.getStatus());
        assertEquals("0", stored("_tag_timer_"));
    }

    @Test
    public void negativeClosesWithoutStoringAndAZeroTimerFinishesAtOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationTimer(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layoutMinutes_60).performClick();
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());
        // Negative closes without storing the tapped 60.
        assertFalse("60".equals(stored("_tag_timer_")));

        // Reopened on a stored 30, positive with no tap keeps 30 as the mark
        SettingsStore.getInstance().put(App.getInstance(), "_tag_timer_", "30");
        main.onNavigationTimer(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("30", stored("_tag_timer_"));

        PlaylistPlayer player = playOneSong();
        SettingsStore.getInstance().put(App.getInstance(), "_tag_timer_", "30");
        // With a length of 0, start stops playback and clears the mark before returning, with no
        // looper idling.
        SleepTimer.getInstance().setDuration(0);
        SleepTimer.getInstance().start();
        assertEquals(STOPPED, player.getStatus());
        assertEquals("0", stored("_tag_timer_"));
    }
}
