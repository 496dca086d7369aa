/*
 * Scans local media through SongQuery on the IntentService worker thread and replaces the shared
 * song list in AppConfig with the result. Queued intents run one after another, and each one
 * rescans and overwrites the previous list.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.media.SongQuery;

/**
 * Background service used to scan local media files and store the found songs.
 */

public class LocalScannerService extends IntentService {

    public LocalScannerService() {
        super("thread_local_music_scanner");
    }

    public LocalScannerService(String name) {
        super("thread_local_music_scanner");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        AppConfig.getInstance().setSongs(SongQuery.querySongs(LocalScannerService.this, false));
    }

}
