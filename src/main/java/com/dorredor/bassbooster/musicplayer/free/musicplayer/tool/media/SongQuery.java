/*
 * Reads audio rows from the external media store, sorted by title, and builds Music objects for
 * files still on disk, optionally keeping only tracks over one minute. querySongs walks the main
 * cursor and calls queryAlbumArt once per row for the cover path. Both methods catch any
 * Exception, log it and return what they have so far.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.log.Logger;

import java.io.File;
import java.util.ArrayList;

public final class SongQuery {

  public static ArrayList<Music> querySongs(Context context, boolean filterLength) {
    ArrayList<Music> localSongs = new ArrayList<>();
    Cursor cursor = null;
    try {
      ContentResolver resolver = context.getContentResolver();
      // A null projection returns all columns. A null cursor makes the next line throw into the
      // catch, which yields an empty list.
      cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
          String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
          String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
          String singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
          String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
          int dur = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
          String albumArt = queryAlbumArt(resolver, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
          // Rows still indexed whose file no longer exists on disk are skipped.
          if (new File(filePath).exists()) {
            if (title.equals(MediaStore.UNKNOWN_STRING) || title.equals("")) {
              title = context.getString(R.string.unknown);
            }
            // The constant is compared first, so a null artist is kept as null rather than
            // throwing.
            if (MediaStore.UNKNOWN_STRING.equals(singer) || "".equals(singer)) {
              singer = context.getString(R.string.unknown);
            }
            Music music = new Music(id, title, singer, filePath, albumName, albumArt);
            if (filterLength) {
              // DURATION is in milliseconds, so the cutoff is 60000: a 59000 ms clip and an
              // exactly 60000 ms clip are both dropped, while a 61000 ms track is kept.
              if (dur > (1000 * 60)) {
                localSongs.add(music);
              }
            } else {
              localSongs.add(music);
            }
          }
          cursor.moveToNext();
        }
      }
    } catch (Exception e) {
      Logger.log("read SD Card music failed e=" + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return localSongs;
  }

  /**
   * Appends the album id to the albums URI with File.separator, which is '/' on Android, and reads
   * only ALBUM_ART; returns an empty string when there is no row or the query fails.
   */
  private static String queryAlbumArt(ContentResolver r, int albumId) {
    Cursor cursor = null;
    String albumArtPath = "";
    try {
      cursor = r.query(Uri.parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString() + File.separator + albumId), new String[]{
          MediaStore.Audio.AlbumColumns.ALBUM_ART,
      }, null, null, null);
      if (cursor.moveToNext()) {
        albumArtPath = cursor.getString(0);
      }
    } catch (Exception e) {
      Logger.log(albumId + " has no cover e=" + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return albumArtPath;
  }
}
