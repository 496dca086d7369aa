/*
 * Receives taps on single-song rows from LocalMusicAdapter, with the song and its adapter
 * position.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

public interface ItemClickListener {
    void onSongClick(Music song, int position);
}
