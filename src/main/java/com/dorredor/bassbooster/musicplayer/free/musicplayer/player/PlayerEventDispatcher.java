/*
 * Holds one shared list of PlayerListener objects and forwards status, song and progress events to
 * each, in the order they were added. The dispatcher is created on the first getInstance call. A
 * listener is added at most once, by equals. Notification iterates the ArrayList directly, so a
 * listener that adds or removes listeners inside a callback can make the loop throw
 * ConcurrentModificationException.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

/**
 * 播放事件分发器
 */
public class PlayerEventDispatcher {
    private static PlayerEventDispatcher instance;
    private ArrayList<PlayerListener> listeners;

    private PlayerEventDispatcher() {
        listeners = new ArrayList<>();
    }

    public static final PlayerEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (PlayerEventDispatcher.class) {
                if (instance == null) {
                    instance = new PlayerEventDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(PlayerListener l) {
        if (listeners.contains(l)) return;
        listeners.add(l);
    }

    public void removeListener(PlayerListener l) {
        // Removing a listener that was never added does nothing.
        listeners.remove(l);
    }

    public void notifyStatusChanged(String newStatus) {
        for (PlayerListener l : listeners) {
            l.onStatusChanged(newStatus);
        }
    }

    public void notifySongChanged(Music newSong) {
        for (PlayerListener l : listeners) {
            l.onSongChanged(newSong);
        }
    }

    public void notifyProgress(int currentPosition, int duration) {
        for (PlayerListener l : listeners) {
            l.onProgress(currentPosition, duration);
        }
    }

    /**
     * 播放事件监听器
     */
    public interface PlayerListener {
        void onStatusChanged(String newStatus);

        void onSongChanged(Music newSong);

        void onProgress(int currentPosition, int duration);
    }
}
