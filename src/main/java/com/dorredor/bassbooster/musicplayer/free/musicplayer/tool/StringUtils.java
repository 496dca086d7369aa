package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

/**
 * Utility class used to validate strings.
 */

public class StringUtils {

    /**
     * True for null or "", but false for whitespace such as " ".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() <= 0;
    }

}
