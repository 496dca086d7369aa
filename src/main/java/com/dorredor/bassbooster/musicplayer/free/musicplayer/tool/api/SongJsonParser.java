/*
 * Turns a JSON array of song objects into Music items, mapping author to singer and pic to cover.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongJsonParser {
    public static ArrayList<Music> parseSongs(String data) {
        ArrayList<Music> songList = new ArrayList<>();
        try {
            // Input that is not a JSON array is caught below, giving an empty list.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element gives null, so the next calls throw and the loop stops,
                // keeping the songs read before it.
                JSONObject singleSongJsonObject = jsonArray.optJSONObject(i);
                Music song = new Music();
                // optString gives an empty string for a missing key.
                song.setId(singleSongJsonObject.optString("id"));
                song.setTitle(singleSongJsonObject.optString("title"));
                song.setSinger(singleSongJsonObject.optString("author"));
                song.setUrl(singleSongJsonObject.optString("url"));
                song.setCover(singleSongJsonObject.optString("pic"));
                songList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }
}
