/*
 * Searches the song list held by AppConfig for the keyword passed as the first execute argument,
 * on the AsyncTask background thread. A song whose title contains the keyword goes into one list,
 * and a song whose singer contains it goes into a map keyed by singer, so one song can land in
 * both. The listener is called from that background thread, with onSongs first and then
 * onGroupedSongs, or with onError if anything throws. Cancellation is checked for each song and
 * again before delivery, so a cancelled task reports nothing.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search;

import android.os.AsyncTask;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchTask extends AsyncTask<String, Integer, Void> {
    private SearchCallback listener = null;
    private ArrayList<Music> songs = null;
    private Map<String, ArrayList<Music>> songsByAuthor = null;

    public SearchTask(SearchCallback listener) {
        this.listener = listener;
    }
    protected Void search(String... params) {
        try {
            // With no arguments this throws, and the catch below reports it through onError.
            String keyword = params[0];
            ArrayList<Music> targetSongs = AppConfig.getInstance().getSongs();
            songs = new ArrayList<>();
            songsByAuthor = new HashMap<>();
            for (Music song : targetSongs) {
                if (isCancelled()) {
                    return null;
                }
                if (song.getTitle().toLowerCase().contains(keyword)) {
                    songs.add(song);
                }
                if (song.getSinger().toLowerCase().contains(keyword)) {
                    // Groups key on the singer string as stored, so differently cased spellings
                    // form separate groups.
                    if (songsByAuthor.containsKey(song.getSinger())) {
                        songsByAuthor.get(song.getSinger()).add(song);
                    } else {
                        ArrayList<Music> newSongs = new ArrayList<>();
                        newSongs.add(song);
                        songsByAuthor.put(song.getSinger(), newSongs);
                    }
                }
            }
            // Checked again after the loop so that a cancel during the last song still stops
            // delivery.
            if (isCancelled()) {
                return null;
            } else if (listener != null) {
                listener.onSongs(songs);
                listener.onGroupedSongs(songsByAuthor);
            }
        } catch (Exception e) {
            // An exception from onSongs or onGroupedSongs also lands here, so onError can follow a
            // partial delivery.
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return search(params);
    }
}
