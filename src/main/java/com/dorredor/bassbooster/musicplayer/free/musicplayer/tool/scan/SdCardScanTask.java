/*
 * Walks external storage on a worker thread, finds audio files by extension and hands each
 * non-empty one to MediaScanner for indexing, while reporting folders and counts to a
 * ScanCallback. onPreExecute checks that storage is mounted, resets the counters and starts a
 * timer Handler whose progress does not depend on the files found. doInBackground recurses through
 * the tree. Then onPostExecute or onCancelled reports the finish and stops the timer.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.scan;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

public final class SdCardScanTask extends AsyncTask<Void, Void, Void> {
    private ScanCallback listener = null;
    private String rootPath = null;

    private int totalCount = 0;
    private int foundCount = 0;
    private int progress = 0;

    /**
     * The handler is bound to the thread that creates the task. The first tick is sent at once,
     * and each tick adds 5 and reposts after 60 ms, so progress reaches 100 on the 20th tick
     * (about 1.1 s) and keeps rising until released.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                progress += 5;

                if (listener != null) {
                    listener.onProgress(progress);
                }

                // Once releaseHandler has nulled the field, a tick being handled does not repost,
                // which ends the loop.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 60);
                }
            }
        }

    };

    public SdCardScanTask(ScanCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                if (listener != null) {
                    listener.onScanError();
                }

                // Leaving rootPath null makes doStartScan return at once, and onScanFinished still
                // follows from onPostExecute.
                return;
            }

            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            totalCount = 0;
            foundCount = 0;
            progress = 0;

            if (listener != null) {
                listener.onScanStarted();
            }

            handler.sendEmptyMessage(0);
            AppConfig.getInstance().setSongs(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Void doStartScan(Void... params) {
        // No root path when the storage is not mounted
        if (rootPath == null) {
            return null;
        }

        File root = new File(rootPath);
        if (!root.exists()) {
            if (listener != null) {
                listener.onScanError();
            }
            return null;
        }

        scanDirectory(root);
        return null;
    }

    /**
     * This calls AsyncTask's onPostExecute directly, not this class's override, which would lead
     * straight back here.
     */
    protected void finishScan(Void result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onScanFinished();
        }

        releaseHandler();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (listener != null) {
            listener.onScanFinished();
        }

        releaseHandler();
    }

    private void releaseHandler() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    /**
     * All the work happens inside accept, which recurses into folders and handles audio files.
     * Since accept always returns false, the array returned by list() is always empty and is
     * discarded.
     */
    private void scanDirectory(File file) {
        file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Checked for each name, so after cancellation the remaining entries at every
                // level are passed over.
                if (isCancelled()) {
                    return false;
                }

                File f = new File(dir.getAbsolutePath(), name);
                boolean nomedia = false;
                // Hidden entries and anything named "android" in any case are skipped, together
                // with their whole subtree.
                if (name.startsWith(".") || name.toLowerCase().equals("android")) {
                    return false;
                }

                // A folder holding a ".nomedia" file is still reported to the listener but is not
                // descended into; a folder that cannot be listed counts as having none.
                if (f.isDirectory()) {
                    File fs[] = f.listFiles();
                    if (fs != null) {
                        for (File ff : fs) {
                            if (ff.getName().toLowerCase().equals(".nomedia")) {
                                nomedia = true;
                                break;
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onFolderScanned(f.getAbsolutePath());
                    }

                    if (!nomedia) {
                        scanDirectory(f);
                    }
                } else {
                    String fileName = name.toLowerCase();
                    if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".ogg") || fileName.endsWith(".aac")
                        || fileName.endsWith(".ape") || fileName.endsWith(".flac") || fileName.endsWith(".m4a")) {

                        try {
                            long fileLength = fileLength(f);
                            // Zero-length files are neither counted nor scanned. totalCount and
                            // foundCount rise together, so both callbacks get the same number.
                            if (fileLength > 0) {
                                totalCount++;
                                foundCount++;

                                if (listener != null) {
                                    listener.onSongFound(foundCount);
                                }

                                if (listener != null) {
                                    listener.onSongsCounted(totalCount);
                                }

                                // Each file opens its own scanner connection and passes no
                                // completion listener.
                                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{
                                    f.getAbsolutePath(),
                                }, null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
    }

    // 获取指定文件大小
    private long fileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // available() on a freshly opened stream is taken as the size; the caller only checks
            // whether it is above zero.
            size = fis.available();
            fis.close();
        } else {
            return 0;
        }
        return size;
    }

    /**
     * This runs on the worker thread, so the folder and song callbacks fired from scanDirectory
     * arrive off the main thread.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        return doStartScan(voids);
    }

    @Override protected void onPostExecute(Void aVoid) {
        finishScan(aVoid);
    }
}
