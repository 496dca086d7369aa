/*
 * Playback backend operations: load a path, start, pause, stop, seek, report position, duration
 * and session id, reset and release.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

interface PlayerControl {
    int getAudioSessionId();

    void release();

    void stop();

    void pause();

    void start();

    void seekTo(int msec);

    void load(String path);

    void reset();

    int getCurrentPosition();

    int getDuration();
}
