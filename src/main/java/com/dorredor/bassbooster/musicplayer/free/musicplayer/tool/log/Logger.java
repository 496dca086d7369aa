/*
 * Writes each message at error level under the fixed tag CUSTOM.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.log;

import android.util.Log;

public final class Logger {
    public static final void log(String info){
        Log.e("CUSTOM",info);
    }
}
