/*
 * Unchecked error thrown by SettingsStore for a null context or key, which NullPointerException
 * handlers also catch.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference;

/**
 * SettingsStore Exception
 */

public class SettingsStoreException extends NullPointerException {

    public SettingsStoreException(String detailMessage) {
        super(detailMessage);
    }

}
