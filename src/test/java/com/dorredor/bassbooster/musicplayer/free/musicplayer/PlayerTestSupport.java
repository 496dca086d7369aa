package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test songs and a clean start for the process-wide player singletons.
 */
final class PlayerTestSupport {

    private PlayerTestSupport() {}

    /**
     * Clears the singletons a test run keeps between tests, and makes Robolectric know a song file
     * by its path: each test file holds its own path, read back through the descriptor the player
     * passes to MediaPlayer.
     */
    static void reset() throws Exception {
        clear("player.PlaylistPlayer", "instance");
        clear("player.PlayerEventDispatcher", "instance");
        clear("player.HeadSet", "instance");
        clear("player.HeadSet", "callback");
        clear("tool.preference.SettingsStore", "instance");
        Field f = Class.forName(PKG + "tool.AdPolicy").getDeclaredField("lastAdTime");
        f.setAccessible(true);
        f.setLong(null, 0L);
        // Frames wait for the test's clock instead of moving it on
        ShadowChoreographer.setPaused(true);
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                try {
                    byte[] buf = new byte[4096];
                    int n = new FileInputStream(fd).read(buf);
                    return new String(buf, 0, Math.max(n, 0), "UTF-8");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static final String PKG = "com.dorredor.bassbooster.musicplayer.free.musicplayer.";

    private static void clear(String cls, String field) throws Exception {
        Field f = Class.forName(PKG + cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * A song file under dir, known to Robolectric's MediaPlayer with the given length, prepared
     * at once.
     */
    static Music song(File dir, String name, int durationMs) throws IOException {
        File file = new File(dir, name + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(file.getPath().getBytes("UTF-8"));
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Music(name, "Title " + name, "Singer " + name, file.getPath(), "Album", null);
    }

    /**
     * Stores an equalizer preset (bass boost 7, virtualizer 14, bands at +0, +1, .. +4 dB: Robolectric's
     * Equalizer cannot read band levels never set), grants RECORD_AUDIO and creates the playback
     * service as MainActivity starts it.
     */
    static MusicPlayerService startService(boolean effectsOn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder bands = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            bands.append(i == 0 ? "" : ",").append("{\"tag\":\"b").append(i)
                    .append("\",\"max\":3000,\"progress\":").append(1500 + i * 100)
                    .append(",\"minEqualizer\":-1500,\"maxEqualizer\":1500}");
        }
        SettingsStore.getInstance().put(app, "_equalizer_data_",
                "{\"bass_boost\":7,\"virtual\":14,\"scene\":\"\",\"brand\":[" + bands + "]}");
        SettingsStore.getInstance().put(app, "_equalizer_switch_", effectsOn);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildService(MusicPlayerService.class).create().get();
    }

    /**
     * Runs the main looper for ms of clock (at least 20 ms, past the next 15 ms frame), in steps
     * shorter than a frame: a pending drawing pass holds back other messages until its frame.
     */
    static void idle(long ms) {
        for (long done = 0; done < Math.max(ms, 20); done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The MediaPlayer of the player's active engine.
     */
    static MediaPlayer activeMediaPlayer() throws Exception {
        Object player = PlaylistPlayer.getInstance();
        Class<?> switcher = Class.forName(PKG + "player.PlaybackSwitcher");
        Field slot = switcher.getDeclaredField("activeSlot");
        slot.setAccessible(true);
        Field engineField = switcher.getDeclaredField(slot.getInt(player) == 1 ? "firstEngine" : "secondEngine");
        engineField.setAccessible(true);
        Object engine = engineField.get(player);
        Field mp = engine.getClass().getSuperclass().getDeclaredField("mediaPlayer");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(engine);
    }

    /**
     * The view showing the given text under root (the app's word buttons and menu rows).
     */
    static View withText(View root, CharSequence text) {
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A private field's value, looked up from owner's class upwards.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
