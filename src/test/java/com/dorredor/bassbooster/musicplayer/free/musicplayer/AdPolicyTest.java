/*
 * Checks AdPolicy's static helpers: what formatTime prints for millisecond inputs, and canShowAd's
 * once-per-window rule, tested by writing the private static lastAdTime through reflection.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AdPolicy;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The play bar's time format and the full-screen ad's three-minute window.
 */
public class AdPolicyTest {

    @Test
    public void formatTimeShowsMinutesSecondsAndHoursWhenThereAreAny() {
        assertEquals("00:00", AdPolicy.formatTime(0));
        // Seconds are truncated, so 999 ms still shows 00:00; 3725000 ms is 1 h 2 min 5 s and
        // gains the hour field.
        assertEquals("00:00", AdPolicy.formatTime(999));
        assertEquals("01:05", AdPolicy.formatTime(65000));
        assertEquals("59:59", AdPolicy.formatTime(3599000));
        assertEquals("01:02:05", AdPolicy.formatTime(3725000));
        assertEquals("12:00:10", AdPolicy.formatTime(43210000));
    }

    @Test
    public void canShowAdOnceEveryThreeMinutes() throws Exception {
        // the window runs on the wall clock: move the last showing back instead of waiting
        Field last = AdPolicy.class.getDeclaredField("lastAdTime");
        last.setAccessible(true);
        // setLong with a null target writes a static field; time 0 puts the last showing far in
        // the past.
        last.setLong(null, 0L);
        assertTrue(AdPolicy.canShowAd());
        // A true answer records the showing, so an immediate second call is refused.
        assertFalse(AdPolicy.canShowAd());
        // 179 s and 181 s bracket the three-minute boundary without depending on the exact
        // millisecond.
        last.setLong(null, System.currentTimeMillis() - 179000);
        assertFalse(AdPolicy.canShowAd());
        last.setLong(null, System.currentTimeMillis() - 181000);
        assertTrue(AdPolicy.canShowAd());
        assertFalse(AdPolicy.canShowAd());
    }
}
