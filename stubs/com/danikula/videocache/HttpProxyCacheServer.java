// Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not served): this small
// replacement downloads each streamed url once into the cache folder and afterwards hands out the
// local file.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private static final String PARTIAL = ".download";

    private final int maxFiles;
    private final FileNameGenerator keyGenerator;
    private final File dir;
    // Names of the files being downloaded, so a url is fetched only once at a time.
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(Builder builder) {
        maxFiles = builder.maxFiles;
        keyGenerator = builder.keyGenerator;
        dir = builder.dir;
    }

    /**
     * Returns the cached file's path when the url is already cached. Otherwise it returns the url
     * itself, for MediaPlayer to stream, and downloads it in the background (the players call
     * this on the main thread), so a later call gets the local file.
     */
    public String getProxyUrl(String url) {
        File file = new File(dir, keyGenerator.generate(url));
        if (file.exists()) {
            // The newest use counts, so trim drops the least recently played first.
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        if (loading.add(file.getName())) {
            download(url, file);
        }
        // Unlike the library, which returns an address on its own local proxy server and caches
        // while the player streams through it, this stub hands back the original url, so the first
        // play goes straight to the network and a separate download fills the cache.
        return url;
    }

    private void download(final String url, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File partial = new File(dir, file.getName() + PARTIAL);
                try {
                    dir.mkdirs();
                    // HttpURLConnection honours the http.proxyHost / http.proxyPort settings.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(partial);
                        try {
                            byte[] buffer = new byte[8192];
                            int count;
                            while ((count = in.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Only a complete download gets the name that getProxyUrl looks for.
                    if (partial.renameTo(file)) {
                        trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    partial.delete();
                    loading.remove(file.getName());
                }
            }
        }).start();
    }

    /**
     * Keeps at most maxFiles complete files and deletes the oldest by last modified time.
     */
    private synchronized void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long t1 = f1.lastModified();
                long t2 = f2.lastModified();
                return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
            }
        });
        int kept = 0;
        for (File file : files) {
            if (file.getName().endsWith(PARTIAL)) {
                continue;
            }
            if (++kept > maxFiles) {
                file.delete();
            }
        }
    }

    public static class Builder {
        private int maxFiles;
        private FileNameGenerator keyGenerator;
        private File dir;

        /**
         * The context is ignored here; the library uses it to pick a default cache folder and file
         * name generator, while this stub leaves the folder, name generator and file limit unset
         * unless their setters are called.
         */
        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator keyGenerator) {
            this.keyGenerator = keyGenerator;
            return this;
        }

        public Builder cacheDirectory(File dir) {
            this.dir = dir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
