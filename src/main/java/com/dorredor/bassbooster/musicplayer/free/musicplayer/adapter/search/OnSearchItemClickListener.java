package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

/**
 * search item click listener
 */

public interface OnSearchItemClickListener {
    /**
     * on search item click
     * @param mode {@code 1} for music; {@code 2} for singer
     */
    void onSearchItemClick(int mode, int position, Music song, ArrayList<Music> songs, String singer);
}
