/*
 * Test helpers shared by the player tests. reset() clears static singletons through reflection and
 * sets up Robolectric so each test starts from nothing. startService stores equalizer settings
 * before it builds the playback service, and playerWith builds a playlist whose files the shadow
 * MediaPlayer already knows. reset has to run first in each test, because the singletons it clears
 * would otherwise carry the player, settings and headset callback of one test into the next. The
 * remaining helpers step the main looper in frame-sized slices, read private player fields, find
 * views by their text and replay touch gestures.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Songs for the player tests, the playback service, and a clean start for the singletons.
 */
final class PlayerTestSupport {

    /**
     * Prefix for the short class names in reset's table, since Class.forName needs fully qualified
     * names; "player.HeadSet" becomes this prefix followed by "player.HeadSet".
     */
    private static final String PKG = "com.dorredor.bassbooster.musicplayer.free.musicplayer.";

    private PlayerTestSupport() {}

    /**
     * Clears the singletons kept between tests, makes frames wait for the test's clock, and reads
     * a song file's path (its content) from the descriptor the player hands to MediaPlayer.
     */
    static void reset() throws Exception {
        // Each pair names a class relative to PKG and a static field of that class to null out, so
        // the next getInstance builds a fresh object. If any field is renamed, getDeclaredField
        // throws NoSuchFieldException and every test that calls reset fails.
        String[][] fields = {{"player.PlaylistPlayer", "instance"}, {"player.PlayerEventDispatcher", "instance"},
                {"player.HeadSet", "instance"}, {"player.HeadSet", "callback"}, {"tool.preference.SettingsStore", "instance"}};
        for (String[] f : fields) {
            Field field = Class.forName(PKG + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The owner argument is null because every listed field is static.
            field.set(null, null);
        }
        // A test may lower the device band count, so it is set back to five here.
        ShadowDeviceEqualizer.bands = 5;
        // With the choreographer paused, frames wait for the looper's clock instead of running at
        // once; idle() is written around this.
        ShadowChoreographer.setPaused(true);
        // playerWith writes each song file's own path as its content, so reading the descriptor
        // back yields that path, the same key that addMediaInfo registered. Only the first 4096
        // bytes are read and the offset is ignored. read returns -1 on an empty file, so Math.max
        // turns that into an empty string instead of throwing.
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

    /**
     * Stores an equalizer preset (bass boost 7, virtualizer 14, bands +0..+4 dB: Robolectric's
     * Equalizer cannot read a band level never set) and the effects switch, grants RECORD_AUDIO
     * and creates the playback service.
     */
    static MusicPlayerService startService(boolean effectsOn) {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder bands = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Builds five comma-separated band objects tagged b0 to b4, with no comma before the
            // first. Progress runs 1500 + i * 100 out of a max of 3000, so i = 0 gives 1500 and i
            // = 4 gives 1900.
            bands.append(i == 0 ? "" : ",").append("{\"tag\":\"b").append(i).append("\",\"max\":3000,\"progress\":")
                    .append(1500 + i * 100).append(",\"minEqualizer\":-1500,\"maxEqualizer\":1500}");
        }
        // Both values are written before the service is built, so they are already in the store
        // whenever the service reads them.
        SettingsStore.getInstance().put(app, "_equalizer_data_",
                "{\"bass_boost\":7,\"virtual\":14,\"scene\":\"\",\"brand\":[" + bands + "]}");
        SettingsStore.getInstance().put(app, "_equalizer_switch_", effectsOn);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // create() runs only onCreate; the service is neither started with an intent nor bound.
        return Robolectric.buildService(MusicPlayerService.class).create().get();
    }

    /**
     * Gives the player a playlist of song files under dir, each durationMs long and prepared at
     * once; a name starting with "missing" gets no file.
     */
    static PlaylistPlayer playerWith(File dir, int durationMs, String... names) throws IOException {
        // Names starting with "missing" still get a path, media info and a playlist entry, so the
        // player holds a song whose file does not exist. The .png cover path is never created.
        ArrayList<Music> list = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name + ".mp3");
            if (!name.startsWith("missing")) {
                // The file's content is its own path, which reset's descriptor transform reads
                // back as the media key.
                FileOutputStream out = new FileOutputStream(file);
                out.write(file.getPath().getBytes("UTF-8"));
                out.close();
            }
            // A duration of durationMs with a preparation delay of 0 is what makes each song
            // prepared at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            list.add(new Music(name, "Title " + name, "Singer " + name, file.getPath(), "Album",
                    dir + "/" + name + ".png"));
        }
        // setPlaylist goes to the singleton, and the same instance is returned.
        PlaylistPlayer.getInstance().setPlaylist(list);
        return PlaylistPlayer.getInstance();
    }

    /**
     * Runs the main looper for ms of clock (at least 20, past the next 15 ms frame) in steps
     * shorter than a frame: a pending drawing pass holds back other messages until its frame.
     */
    static void idle(long ms) {
        // Values below 20 are raised to 20, and the loop rounds up to whole 10 ms steps: ms = 25
        // runs three steps, which is 30 ms of clock.
        for (long done = 0; done < Math.max(ms, 20); done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The MediaPlayer of the player's active engine.
     */
    static MediaPlayer activeMediaPlayer() throws Exception {
        // The int field comes back boxed as an Integer. An activeSlot of 1 picks firstEngine, and
        // any other value picks secondEngine.
        Object engine = field(PlaylistPlayer.getInstance(),
                (Integer) field(PlaylistPlayer.getInstance(), "activeSlot") == 1 ? "firstEngine" : "secondEngine");
        return (MediaPlayer) field(engine, "mediaPlayer");
    }

    /**
     * A private field's value, looked up from owner's class upwards.
     */
    static Object field(Object owner, String name) throws Exception {
        // Walks up the class chain, so a subclass field hides a superclass field of the same name.
        // The loop ends only by returning, or by rethrowing once it reaches the class whose
        // superclass is null.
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

    /**
     * The view showing text under root (the word buttons and menu rows have no ids).
     */
    static View withText(View root, String text) {
        // Depth-first search, children in order, returning the first view whose whole text equals
        // text exactly (case-sensitive). It returns null when no view matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * EXACTLY specs force the view to w by h, and layout places it at the origin. Touch
     * coordinates are meaningless before this, because an unlaid view has width 0.
     */
    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * A finger put down at fromX, moved to toX and lifted (y 20).
     */
    static void drag(View v, float fromX, float toX) {
        // All three events share one timestamp and there are no moves in between, so the view sees
        // a single jump from fromX to toX.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
