/*
 * Opens or creates the local SQLite file MusicPlayer.db at version 1, and on first creation builds
 * the download table that DownloadManager writes into.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MusicPlayer.db";

    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE music_id is what makes DownloadManager's "insert or ignore" drop a second row
        // for the same id; "if not exists" keeps this statement from failing if the table is
        // already present.
        String sql = "create table if not exists download(" +
            "music_id varchar(100) UNIQUE, " +
            "music_title varchar(100), " +
            "music_singer varchar(100), " +
            "music_url varchar(100), " +
            "music_cover varchar(100), " +
            "music_lrc varchar(100)," +
            "music_path varchar(100), " +
            "download_status Integer)";
        db.execSQL(sql);
    }

    /**
     * Raising DATABASE_VERSION would route existing databases here, and this empty body would
     * leave their schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
