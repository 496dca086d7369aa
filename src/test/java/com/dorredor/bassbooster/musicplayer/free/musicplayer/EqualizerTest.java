/*
 * Drives the real EqualizerActivity against the player the music service sets up. Each test resets
 * the settings singleton, grants RECORD_AUDIO and creates MusicPlayerService, then opens the
 * screen, taps knobs, drags band sliders and clicks scenes, and reads the resulting state from
 * PlaylistPlayer's effects, partly through reflection, and from the texts shown. The main test
 * closes the activity and reopens it to check that this state comes back.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetException;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.equalizerSeekbar.CustomEqualizerSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The equalizer screen over the player's effects (Robolectric's audio effects with a
 * five-band, three-preset device equalizer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class EqualizerTest {

    // Index i of BANDS and TAGS must name the same band, since the tests pair them by position.
    static final int[] BANDS = {R.id.equalizer_first_brand_seeekbar, R.id.equalizer_second_brand_seeekbar,
            R.id.equalizer_third_brand_seeekbar, R.id.equalizer_fourth_brand_seeekbar,
            R.id.equalizer_fifth_brand_seeekbar};
    static final int[] TAGS = {R.id.equalizer_first_brand_tag, R.id.equalizer_second_brand_tag,
            R.id.equalizer_third_brand_tag, R.id.equalizer_fourth_brand_tag, R.id.equalizer_fifth_brand_tag};

    @Before
    public void startPlayer() {
        // A fresh store, so no earlier test's preferences reach this one
        ReflectionHelpers.setStaticField(SettingsStore.class, "instance", null);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only create runs; the tests then reach the player's equalizer and effects through
        // PlaylistPlayer.getInstance().
        Robolectric.buildService(MusicPlayerService.class).create();
    }

    static ActivityController<EqualizerActivity> open() {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        // setup takes the activity through create, start and resume; idling then runs the work it
        // posted to the main looper.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The player's bass boost and virtualizer (no getter) */
    static BassBoost bass() {
        // Reads private fields by name, so renaming bassBoostController, virtualizerController or
        // their effect fields breaks these tests at run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(PlaylistPlayer.getInstance(), "bassBoostController"), "bassBoost");
    }

    static Virtualizer virtualizer() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(PlaylistPlayer.getInstance(), "virtualizerController"), "virtualizer");
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Taps a knob at the angle of the given progress on its 1..14 scale (120 to 420 degrees). */
    static void turn(View knob, int progress) {
        // Position p maps to 120 + (p - 1) * 300 / 13 degrees, the angle Croller gives that value
        // on a 1..14 scale: 14 gives 420, that is 60, the arc's end, and 7 gives about 258.5.
        double angle = Math.toRadians(120 + (progress - 1) * 300.0 / 13);
        float r = knob.getWidth() / 3f;
        float x = knob.getWidth() / 2f + (float) Math.cos(angle) * r;
        float y = knob.getHeight() / 2f + (float) Math.sin(angle) * r;
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        touch(knob, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a band slider to the given height (0 bottom, 1 top of its track) and releases it. */
    static void slide(View band, float height) {
        // The slider sizes its track when first drawn
        band.draw(new Canvas(Bitmap.createBitmap(band.getWidth(), band.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, band.getHeight() / 2f);
        // The track leaves 8 px (half the bar image) at each end
        float y = 8 + (band.getHeight() - 16) * (1 - height);
        touch(band, MotionEvent.ACTION_MOVE, band.getWidth() / 2f, y);
        touch(band, MotionEvent.ACTION_UP, band.getWidth() / 2f, y);
    }

    static String text(EqualizerActivity a, int id) {
        return SettingsTest.text(a, id);
    }

    static CustomEqualizerSeekBar band(EqualizerActivity a, int i) {
        return (CustomEqualizerSeekBar) a.findViewById(BANDS[i]);
    }

    @Test
    public void firstOpenReadsTheDeviceAndTheNextOpenRestoresWhatWasSet() {
        Equalizer equalizer = PlaylistPlayer.getInstance().getEqualizer();
        ActivityController<EqualizerActivity> controller = open();
        EqualizerActivity a = controller.get();

        // Each band shows its tag text and a 0..3000 slider starting at the middle, 1500.
        String[] tags = {"60.0Hz", "230.0Hz", "910.0Hz", "3.6KHz", "14.0KHz"};
        for (int i = 0; i < 5; i++) {
            assertEquals(tags[i], text(a, TAGS[i]));
            assertEquals(3000, band(a, i).getMax());
            assertEquals(1500, band(a, i).getProgress());
        }
        ViewGroup scenes = (ViewGroup) a.findViewById(R.id.layoutSceneContainer);
        assertEquals(3, scenes.getChildCount());
        assertEquals("Rock", ((TextView) scenes.getChildAt(1)).getText().toString());

        // The switch turns the effects on and is stored
        View onOff = a.findViewById(R.id.equalizer_switch);
        // performClick runs the switch's click listener as a tap would; the asserts then check the
        // view, the equalizer, bass boost and the stored preference key together.
        onOff.performClick();
        assertTrue(onOff.isSelected());
        assertTrue(equalizer.getEnabled());
        assertTrue(bass().getEnabled());
        assertTrue(SettingsStore.getInstance().getBoolean(a, "_equalizer_switch_", false));

        // Position 14 gives full strength, 1000 and 100%, and position 7 gives 500 and 50%.
        turn(a.findViewById(R.id.equalizer_croller_boost), 14);
        assertEquals(1000, bass().getRoundedStrength());
        assertEquals("100%", text(a, R.id.bassBoostPercent));
        turn(a.findViewById(R.id.equalizer_croller_virtual), 7);
        assertEquals(500, virtualizer().getRoundedStrength());
        assertEquals("50%", text(a, R.id.virtualMachinePercent));

        // Releasing a band slider sets that band's level
        slide(band(a, 0), 1f);
        // Dragging band 0 to the top of its 0..3000 track gives a band level of 1500.
        assertEquals(1500, equalizer.getBandLevel((short) 0));

        // A scene applies its preset, is highlighted, and the bands show its levels
        scenes.getChildAt(1).performClick();
        // Scene child 1 is preset 1; choosing it clears child 0's selection, and band 0 and band 4
        // then show 900 and 2100.
        assertEquals(1, equalizer.getCurrentPreset());
        assertTrue(scenes.getChildAt(1).isSelected());
        assertFalse(scenes.getChildAt(0).isSelected());
        assertEquals(900, band(a, 0).getProgress());
        assertEquals(2100, band(a, 4).getProgress());

        // Leaving stores the state; the next open shows it again
        controller.pause().stop().destroy();
        EqualizerActivity b = open().get();
        assertTrue(b.findViewById(R.id.equalizer_switch).isSelected());
        assertEquals("100%", text(b, R.id.bassBoostPercent));
        assertEquals("50%", text(b, R.id.virtualMachinePercent));
        assertEquals("3.6KHz", text(b, TAGS[3]));
        assertEquals(900, band(b, 0).getProgress());
        assertEquals(2100, band(b, 4).getProgress());
        assertTrue(((ViewGroup) b.findViewById(R.id.layoutSceneContainer)).getChildAt(1).isSelected());
    }

    @Test
    public void knobAtPositionOneIsOff() {
        EqualizerActivity a = open().get();
        View knob = a.findViewById(R.id.equalizer_croller_boost);
        // Knob position 1 is off: strength 0 and "0%", whatever the knob showed before
        turn(knob, 14);
        turn(knob, 1);
        assertEquals(0, bass().getRoundedStrength());
        assertEquals("0%", text(a, R.id.bassBoostPercent));
    }

    @Test
    public void presetStoreFailsOnMissingData() {
        // Nothing has been saved in this test, so load must throw PresetException; fail runs only
        // if it returns.
        try {
            new PresetStore().load(App.getInstance());
            fail("no stored data");
        } catch (PresetException expected) {
        }
    }
}
