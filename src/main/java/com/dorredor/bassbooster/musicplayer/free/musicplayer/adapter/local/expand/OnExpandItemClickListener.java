/*
 * Callback for a tapped row, receiving the song and its position at bind time.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

public interface OnExpandItemClickListener {
    void onItemClick(Music music, int position);
}
