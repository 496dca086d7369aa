/*
 * Receives a search outcome: songs matched by title, songs grouped by singer, or an error.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;
import java.util.Map;

public interface SearchCallback {
    void onSongs(ArrayList<Music> arrayList);

    void onGroupedSongs(Map<String, ArrayList<Music>> map);

    void onError();
}
