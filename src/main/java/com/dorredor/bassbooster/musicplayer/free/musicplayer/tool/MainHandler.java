/*
 * A lazily created Handler bound to the main looper. Messages or runnables posted to it from any
 * thread run on the main thread.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler associated with the main looper.
 */

public class MainHandler extends Handler {

    private static MainHandler instance;

    public static final MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

    private MainHandler() {
        super(Looper.getMainLooper());
    }
}
