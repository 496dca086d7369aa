/*
 * Shadow used in place of Robolectric's Equalizer shadow. Reads and writes pass a parameter buffer
 * whose first int is the parameter id and whose second int, when present, is the band or preset
 * index. getDefaultParameter answers the ids read before they are set with values of the right
 * size. native_getParameter fails every read when bands is 0, and native_setParameter refuses
 * bands past the count and applies a preset's levels. The static bands field is shared by all
 * instances, and PlayerTestSupport.reset puts it back to 5.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * A device equalizer for tests: five bands (60 Hz to 14 kHz, levels -1500..1500 mB) and three
 * presets, each setting its own band levels. Robolectric's own shadow answers every unknown
 * parameter with 4 bytes, which overruns the 2-byte band level and range reads.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    /**
     * Center frequencies are in milliHertz, the unit Equalizer reports, so 60000 is 60 Hz.
     */
    static final int[] FREQS = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    /** Bands the device has (a test may set fewer); with none it refuses the effect, as for a bad session. */
    static int bands = 5;

    /**
     * Native byte order, matching how AudioEffect packs its parameter and value arrays.
     */
    static ByteBuffer bytes(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /**
     * Absolute puts leave the position at 0, so the whole buffer is readable; shorts(-1500, 1500)
     * is 4 bytes.
     */
    static Optional<ByteBuffer> shorts(int... values) {
        ByteBuffer b = bytes(values.length * 2);
        for (int i = 0; i < values.length; i++) b.putShort(i * 2, (short) values[i]);
        return Optional.of(b);
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
        // The index is read only when the buffer holds at least 8 bytes, and is 0 otherwise.
        int arg = p.limit() >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return shorts(bands);
            case Equalizer.PARAM_LEVEL_RANGE:
                return shorts(-1500, 1500);
            case Equalizer.PARAM_BAND_LEVEL:
            case Equalizer.PARAM_CURRENT_PRESET:
                return shorts(0);
            case Equalizer.PARAM_CENTER_FREQ:
                // A 4-byte int, unlike the 2-byte values. arg must be below 5, or indexing FREQS
                // throws.
                return Optional.of(bytes(4).putInt(0, FREQS[arg]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return shorts(PRESETS.length);
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The preset name is NUL-terminated and encoded with the platform's default
                // charset.
                return Optional.of(ByteBuffer.wrap((PRESETS[arg] + "\0").getBytes()));
        }
        // Any other id falls back to Robolectric's default answer.
        return super.getDefaultParameter(param);
    }

    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        // With no bands every read fails, including reads of values set earlier.
        return bands == 0 ? AudioEffect.ERROR_BAD_VALUE : super.native_getParameter(psize, param, vsize, value);
    }

    /** Using a preset also sets its band levels, as a device does: Rock -600, -300, 0, 300, 600 mB. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        // A band index at or beyond the count is refused; with bands = 3, band 3 is rejected.
        if (p.getInt(0) == Equalizer.PARAM_BAND_LEVEL && p.getInt(4) >= bands) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
        if (p.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            // Each band's level is (band - 2) * 300 * preset. Normal (0) is flat, Rock (1) gives
            // -600 to 600, and Jazz (2) gives -1200 to 1200. All five bands are written through
            // super, which skips the band-count check above, and then the preset itself is stored.
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < 5; band++) {
                byte[] bandParam = bytes(8).putInt(0, Equalizer.PARAM_BAND_LEVEL).putInt(4, band).array();
                super.native_setParameter(8, bandParam, 2, shorts((band - 2) * 300 * preset).get().array());
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    /** The virtualizer's strength is a short, 0 until set. */
    @Implements(Virtualizer.class)
    public static class ShadowDeviceVirtualizer extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Any other virtualizer parameter gets Robolectric's default answer.
            if (param.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == Virtualizer.PARAM_STRENGTH) {
                return shorts(0);
            }
            return super.getDefaultParameter(param);
        }
    }
}
