/*
 * Receives taps on grouped rows from LocalMusicAdapter, with the adapter type, group key and that
 * group's songs.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

public interface GroupClickListener {
    void onGroupClick(String groupType, String groupName, ArrayList<Music> songs);
}
