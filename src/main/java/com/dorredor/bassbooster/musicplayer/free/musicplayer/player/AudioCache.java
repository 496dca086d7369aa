/*
 * Holds one lazily built HttpProxyCacheServer for the app, reached through getInstance and
 * getCache. The server keeps at most 50 files in music_player/cache/ on external storage and names
 * each file after the MD5 of its URI in hex, so the same URI maps to the same file.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AudioCache {

    public static AudioCache getInstance() {
        return InstanceHolder.instance;
    }

    private HttpProxyCacheServer cache;

    private AudioCache() {
    }

    /**
     * The context is used only on the first call; later calls return the stored server.
     */
    public HttpProxyCacheServer getCache(Context context) {
        if (cache == null) {
            return cache = createCache(context);
        } else {
            return cache;
        }
    }

    private HttpProxyCacheServer createCache(Context context) {
        return new HttpProxyCacheServer.Builder(context).maxCacheFilesCount(50)
                .fileNameGenerator(new CacheKeyGenerator())
                .cacheDirectory(new File(Environment.getExternalStorageDirectory(), "music_player/cache/"))
                .build();
    }

    private String hashKey(String key) {
        byte[] keyBytes = null;
        try {
            keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return key;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return key;
        }
        // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32 characters;
        // byte 0x0A gives "0a" where toHexString alone gives "a".
        StringBuilder sb = new StringBuilder(2 * keyBytes.length);
        for (byte b : keyBytes) {
            int i = b & 0xFF;
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

    class CacheKeyGenerator implements FileNameGenerator {

        @Override
        public String generate(String uri) {
            // hashKey handles its checked exceptions itself, so the fallback runs only on a
            // runtime failure: it takes the text after the first "mp3", e.g. "x/mp3/song" gives
            // "/song", and a URI without "mp3" ends at return uri.
            try {
                return hashKey(uri);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return uri.split("mp3")[1];
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return uri;
        }
    }

    private static class InstanceHolder {
        static AudioCache instance = new AudioCache();
    }

}
