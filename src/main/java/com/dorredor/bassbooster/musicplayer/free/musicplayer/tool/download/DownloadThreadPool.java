/*
 * Declares two orders for taking queued work: last-in-first-out and first-in-first-out.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.download;

public class DownloadThreadPool {

    public enum PollingType{

        LIFO, // 后进先出
        FIFO; // 先进先出

    }

}
