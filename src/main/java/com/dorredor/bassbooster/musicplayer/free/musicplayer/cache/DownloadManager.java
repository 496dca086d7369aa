/*
 * Records songs in the download table through a lazily created singleton. Every insert goes
 * through getHelper, which builds one DatabaseHelper from the first live context it is given and
 * reuses it from then on. A row's values come from the Music object, except the path, which is
 * stored empty, and the status, which the caller supplies.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.lang.ref.WeakReference;

public class DownloadManager {

    private static DownloadManager instance = null;

    private DatabaseHelper dbHelper = null;
    private WeakReference<Context> contextRef = null;

    private DownloadManager() {}

    public static DownloadManager getInstance() {
        // Checks again inside the lock, so two threads that both pass the first check still
        // construct only one instance.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }
	
	/**
	 * Keeps the context only through a weak reference and swaps in the caller's context once the
	 * old one has been collected. The helper is created once, from whichever context is live at
	 * that moment, and held strongly afterwards, so contexts passed later matter only until the
	 * first helper exists.
	 */
	private DatabaseHelper getHelper(Context context) {
		if (this.contextRef == null) {
			this.contextRef = new WeakReference<>(context);
		}
		if (this.contextRef.get() == null) {
			this.contextRef = null;
			this.contextRef = new WeakReference<>(context);
		}
        if (this.dbHelper == null) {
	        this.dbHelper = new DatabaseHelper(this.contextRef.get());
        }
        return this.dbHelper;
    }
	
	// 存入下载表
    public void insertDownload(Context context, Music music, String downloadStatus) {
        // Binds the eight values in column order. Because of "or ignore", a second call with an
        // existing music_id leaves the first row, including its status, unchanged.
        SQLiteDatabase db = getHelper(context).getWritableDatabase();
        db.execSQL("insert or ignore into download(" +
            "music_id, " +
            "music_title, " +
            "music_singer, " +
            "music_url, " +
            "music_cover, " +
            "music_lrc, " +
            "music_path, " +
            "download_status) " +
            "values(?,?,?,?,?,?,?,?)", new String[]{
            music.getId(),
            music.getTitle(),
            music.getSinger(),
            music.getUrl(),
            music.getCover(),
            music.getLrc(),
            "",
            downloadStatus
        });
    }
	
	
}
