/*
 * Turns any Boolean in an RxJava chain into a fresh list of device songs longer than one minute;
 * the flag is ignored and each call queries the media store again through SongQuery.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.media;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public class SongListMapper implements Function<Boolean, ArrayList<Music>> {

    @Override
    public ArrayList<Music> apply(Boolean flag) throws Exception {
        ArrayList<Music> musics = SongQuery.querySongs(App.getInstance(), true);
        return musics;
    }
}
