/*
 * Feeds file paths one at a time to Android's media scanner over a single connection and closes it
 * when the list runs out. scanFiles builds a ScanClient and connects; the connect callback starts
 * the first scan, and each completion forwards to the caller's listener, then starts the next
 * path.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;

public final class MediaScanner {

    private static MediaScanner instance;

    private MediaScanner() {
    }

    public static synchronized MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }

        return instance;
    }

    public void scanFiles(Context context, String paths[], String mimeTypes[],
        final OnScanCompletedListener callback) {

        ScanClient client = new ScanClient(paths, mimeTypes, callback);
        try {
            // If creating or connecting fails, the error is only printed and the listener is never
            // called.
            client.connection = new MediaScannerConnection(context.getApplicationContext(), client);
            client.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ScanClient implements MediaScannerConnectionClient {
        MediaScannerConnection connection;
        final String[] paths;
        final String[] mimeTypes;
        final OnScanCompletedListener listener;
        int index = 0;

        ScanClient(String[] paths, String[] mimeTypes,
            OnScanCompletedListener callback) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.listener = callback;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (listener != null) {
                listener.onScanCompleted(path, uri);
            }

            scanNext();
        }

        /**
         * With two paths, connecting scans index 0, its completion scans index 1, and the next
         * completion finds index 2 and disconnects; an empty array disconnects right after
         * connecting.
         */
        void scanNext() {
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }

            String mimeType = null;
            // A null mimeTypes array passes a null type for every path; otherwise it must be at
            // least as long as paths.
            if (mimeTypes != null) {
                mimeType = mimeTypes[index];
            }

            connection.scanFile(paths[index], mimeType);
            index++;
        }
    }
}
