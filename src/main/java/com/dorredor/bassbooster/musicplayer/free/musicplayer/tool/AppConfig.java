/*
 * Holds process-wide lists of local songs and the play queue, plus an online-search flag, in one
 * lazily created instance. Both lists stay null until they are set.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

/**
 * Singleton class used to store local songs and queues.
 */

public class AppConfig {

    private static AppConfig instance = null;
    private ArrayList<Music> songs = null;
    private ArrayList<Music> queue = null;
    private boolean onlineSearchEnabled = false;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the lists in place, so any caller still holding the same ArrayList sees it empty. It
     * then drops the instance, so the next getInstance builds a fresh one with null lists.
     */
    public void reset() {
        if (songs != null) {
            songs.clear();
            songs = null;
        }

        if (queue != null) {
            queue.clear();
            queue = null;
        }

        onlineSearchEnabled = false;

        instance = null;
    }

    public ArrayList<Music> getSongs() {
        return songs;
    }

    /**
     * Keeps the given list by reference, without copying it.
     */
    public void setSongs(ArrayList<Music> songs) {
        this.songs = songs;
    }

    public ArrayList<Music> getQueue() {
        return queue;
    }

    public void setQueue(ArrayList<Music> queue) {
        this.queue = queue;
    }

    public boolean isOnlineSearchEnabled() {
        return onlineSearchEnabled;
    }

    public void setOnlineSearchEnabled(boolean onlineSearchEnabled) {
        this.onlineSearchEnabled = onlineSearchEnabled;
    }

}
