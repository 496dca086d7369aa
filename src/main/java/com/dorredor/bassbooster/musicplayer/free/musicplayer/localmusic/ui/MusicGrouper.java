/*
 * Turns the category string emitted by the fragment's Observable into a map from group name to the
 * songs in that group, reading the whole song list from AppConfig. Artist, album and folder each
 * build a HashMap in one pass, keyed by singer, album or containing folder name; songs keep their
 * list order within a group, while the order of groups is not defined. Any other category, a null
 * list or an empty list yields null.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MusicGrouper implements Function {

    @Override
    public Object apply(Object value) throws Exception {
        return groupByCategory((String) value);
    }

    /**
     * A null result makes RxJava 2's map signal onError instead of onNext, so the fragment's
     * onMapLoaded is not called.
     */
    public Map<String, ArrayList<Music>> groupByCategory(String category) throws Exception {
        if (category.equals("artist")) {
            return groupByArtist();
        } else if (category.equals("album")) {
            return groupByAlbum();
        } else if (category.equals("folder")) {
            return groupByFolder();
        } else {
            return null;
        }
    }

    private Map<String, ArrayList<Music>> groupByArtist() {
        ArrayList<Music> songs = AppConfig.getInstance().getSongs();
        if (songs == null)
            return null;
        if (songs.size() <= 0)
            return null;

        Map<String, ArrayList<Music>> group = new HashMap<>();
        // Example: songs A (singer X), B (Y), C (X) give {X: [A, C], Y: [B]}. A null singer is a
        // valid HashMap key, so such songs share one group.
        for (Music song : songs) {
            if (group.containsKey(song.getSinger()))
                group.get(song.getSinger()).add(song);
            else {
                ArrayList<Music> groupSongs = new ArrayList<>();
                groupSongs.add(song);
                group.put(song.getSinger(), groupSongs);
            }
        }

        return group;
    }

    private Map<String, ArrayList<Music>> groupByAlbum() {
        ArrayList<Music> songs = AppConfig.getInstance().getSongs();
        if (songs == null)
            return null;
        if (songs.size() <= 0)
            return null;

        Map<String, ArrayList<Music>> group = new HashMap<>();
        for (Music song : songs) {
            if (group.containsKey(song.getAlbum()))
                group.get(song.getAlbum()).add(song);
            else {
                ArrayList<Music> groupSongs = new ArrayList<>();
                groupSongs.add(song);
                group.put(song.getAlbum(), groupSongs);
            }
        }

        return group;
    }

    private Map<String, ArrayList<Music>> groupByFolder() {
        ArrayList<Music> songs = AppConfig.getInstance().getSongs();
        if (songs == null)
            return null;
        if (songs.size() <= 0)
            return null;

        Map<String, ArrayList<Music>> group = new HashMap<>();
        for (Music song : songs) {
            // Only the last directory name is the key, so /sd/Music/a.mp3 and
            // /sd/Other/Music/b.mp3 land in the same "Music" group.
            String folder = new File(song.getUrl()).getParentFile().getName();
            if (group.containsKey(folder))
                group.get(folder).add(song);
            else {
                ArrayList<Music> groupSongs = new ArrayList<>();
                groupSongs.add(song);
                group.put(folder, groupSongs);
            }
        }

        return group;
    }
}
