package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

/**
 * Both callbacks get the adapter's full list, and the position indexes into that list.
 */
public interface OnSongActionListener {
    /**
     * on song play
     * @param songs full list
     */
    void onSongPlay(int position, Music song, ArrayList<Music> songs);

    /**
     * on song download
     * @param songs full list
     */
    void onSongDownload(int position, Music song, ArrayList<Music> songs);
}
