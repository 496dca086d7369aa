/*
 * Keeps local playback running in the background. On creation it hands itself to the
 * PlaylistPlayer singleton as context, applies the stored play mode, toggles the engine, and then
 * registers a headset callback and a screen-off receiver. Headset clicks drive the player: one
 * click pauses, plays or resumes depending on status, two clicks skip to the next track and three
 * go back to the previous one. Each click action is gated by "_setting_headset_", which counts as
 * on when never stored. onDestroy undoes both registrations and releases the engines.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.MusicLockScreenActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.HeadSet;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

/**
 * Background service used for playing local music.
 */

public class MusicPlayerService extends Service {

    /**
     * Each handler catches and prints any exception, so a failing settings read or player call
     * does not escape into HeadSet.
     */
    private HeadSet.Callback headSetCallback = new HeadSet.Callback() {

        @Override
        public void onSingleClick() {
            try {
                if (SettingsStore.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    String status = PlaylistPlayer.getInstance().getStatus();
                    // Status strings are matched exactly, so any other value does nothing. A null
                    // status throws, and the catch below absorbs it.
                    if (status.equals("_music_player_status_paused_")) {
                        PlaylistPlayer.getInstance().resume();
                    } else if (status.equals("_music_player_status_playing_")) {
                        PlaylistPlayer.getInstance().pause();
                    } else if (status.equals("_music_player_status_stopped_")) {
                        // A stopped player starts the current track instead of resuming.
                        PlaylistPlayer.getInstance().playCurrent();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDoubleClick() {
            try {
                if (SettingsStore.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    PlaylistPlayer.getInstance().next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTripleClick() {
            try {
                if (SettingsStore.getInstance().getBoolean(MusicPlayerService.this, "_setting_headset_", true)) {
                    PlaylistPlayer.getInstance().previous();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Opens the lock-screen player when the screen goes off, while "_switch_music_lock_" is on
     * (on when never stored).
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SettingsStore.getInstance().getBoolean(MusicPlayerService.this, "_switch_music_lock_", true)) {
                Intent lock = new Intent(MusicPlayerService.this, MusicLockScreenActivity.class);
                // A Service is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
            }
        }
    };

    /**
     * The player singleton gets this service as its context and its stored mode before the engine
     * is toggled. The mode falls back to "_music_player_mode_cycle_" when none is stored.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        PlaylistPlayer.getInstance().attachContext(MusicPlayerService.this);

        PlaylistPlayer.getInstance().setMode(SettingsStore.getInstance().getString(MusicPlayerService.this, "_player_mode_", "_music_player_mode_cycle_"));
        PlaylistPlayer.getInstance().toggleEngine();

        registerHeadSetCallback();

        // ACTION_SCREEN_OFF reaches only receivers registered at runtime, so the lock screen works
        // only while this service is alive.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must pair with the registerReceiver call in onCreate, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(screenOffReceiver);

        // Releases engine resources.
        PlaylistPlayer.getInstance().releaseEngines();

        // Only NullPointerException is caught here, unlike registerHeadSetCallback, so any other
        // exception from HeadSet leaves onDestroy.
        try {
            HeadSet.getInstance().unregister(MusicPlayerService.this);
            HeadSet.getInstance().clearCallback();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Listens for headphone events.
     */
    private void registerHeadSetCallback() {
        try {
            // The callback is set between unregister and register. If any step throws, the
            // exception is printed and the service keeps running without headset control.
            HeadSet.getInstance().unregister(MusicPlayerService.this);
            HeadSet.getInstance().setCallback(headSetCallback);
            HeadSet.getInstance().register(MusicPlayerService.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means callers of bindService get no binder.
        return null;
    }
}
