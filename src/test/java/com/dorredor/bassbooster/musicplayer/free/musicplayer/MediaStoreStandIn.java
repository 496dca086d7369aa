/*
 * Serves a fake media-store provider for Robolectric tests. install clears the shared static rows
 * and cover map, then registers the provider under the "media" authority. add and cover fill that
 * data, and query reads it back. The lists are static, so every provider instance and every test
 * sees the same data: install has to run first in each test, or songs from earlier tests stay in
 * the list. Song files and cover images are written under the emulated external storage, so code
 * that opens the returned paths finds real files.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the media provider (authority "media", MediaStore's), which is the host's and not
 * Robolectric's: serves the audio rows and album covers a test adds, sorted by title.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * The order matches the Object[] built in add, so index 1 is always the title that query sorts
     * by.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
    /**
     * Each entry holds the seven COLUMNS values in order. query sorts a copy, so this list keeps
     * insertion order.
     */
    private static final List<Object[]> rows = new ArrayList<>();
    /**
     * Keyed by the album id as text, because query looks a cover up by the URI's last path
     * segment.
     */
    private static final Map<String, String> covers = new HashMap<>();

    /** Registers the provider with no rows. */
    static void install() {
        rows.clear();
        covers.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Adds a row; its file (under external storage) is written unless onDisk is false. */
    static String add(String id, String title, String artist, String album, int albumId, String path,
                      int duration, boolean onDisk) throws Exception {
        // The row always gets this absolute path. With onDisk false the row still points here but
        // no file exists, so the app sees a song whose file is missing.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (onDisk) {
            write(file, new byte[] {1, 2, 3});
        }
        rows.add(new Object[] {id, title, artist, album, albumId, file.getPath(), duration});
        return file.getPath();
    }

    /** Gives the album a cover file (a real PNG of the backend stand-in's). */
    static void cover(int albumId) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "covers/" + albumId + ".png");
        // A relative path, resolved against the working directory the tests run in.
        byte[] png = java.nio.file.Files.readAllBytes(new File("stubs/backend/files/cover-a.png").toPath());
        write(file, png);
        covers.put(String.valueOf(albumId), file.getPath());
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Any URI with an "albums" segment is treated as an album-art lookup. Every other URI gets
        // the full audio list, and projection, selection and sortOrder are ignored.
        if (uri.getPathSegments().contains("albums")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.AlbumColumns.ALBUM_ART});
            // An album with no cover gives an empty cursor, not null.
            if (covers.containsKey(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {covers.get(uri.getLastPathSegment())});
            }
            return cursor;
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                // Uses plain String.compareTo, so the order is case-sensitive: "Zed" sorts before
                // "apple". The casts need every title to be a non-null String.
                return ((String) a[1]).compareTo((String) b[1]);
            }
        });
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : sorted) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
