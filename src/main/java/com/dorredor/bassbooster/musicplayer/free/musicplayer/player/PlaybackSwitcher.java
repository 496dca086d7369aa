/*
 * Keeps two playback engines, a FadingMediaPlayer in slot 1 and a FadingMediaPlayerLite in slot 2,
 * and routes each control call to whichever slot activeSlot names. Both engines forward their
 * prepared, completion, error and missing-file events to the same abstract methods, which a
 * subclass implements. toggleEngine stops the current engine and resets the other, so a new source
 * must be set after each toggle before starting. Until the first toggle no engine exists: calls do
 * nothing and the getters return 0.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.media.MediaPlayer;

/**
 * 支持双路切换播放的引擎
 */
abstract class PlaybackSwitcher {

    /**
     * Only ever 1 or 2; starts at 1 with no engine created, so the first toggleEngine moves to
     * slot 2 and creates its engine.
     */
    private int activeSlot = 1;
    private PlayerControl firstEngine = null;
    private PlayerControl secondEngine = null;

    abstract void onCompletion(MediaPlayer mediaPlayer);

    abstract void onPrepared(MediaPlayer mediaPlayer);

    abstract void onError(MediaPlayer mediaPlayer, int what, int extra);

    abstract void onFileNotFound();

    /**
     * Creates the engine once and reuses it afterwards; reset runs on every switch to this slot.
     */
    private void ensureFirstEngine() {

        if (firstEngine == null) {
            firstEngine = new FadingMediaPlayer() {

                @Override
                void onError(MediaPlayer mediaPlayer, int what, int extra) {
                    PlaybackSwitcher.this.onError(mediaPlayer, what, extra);
                }

                @Override
                void onCompletion(MediaPlayer mediaPlayer) {
                    PlaybackSwitcher.this.onCompletion(mediaPlayer);
                }

                @Override
                void onPrepared(MediaPlayer mediaPlayer) {
                    PlaybackSwitcher.this.onPrepared(mediaPlayer);
                }

                // A missing file is reported through onFileNotFound, not onError.
                @Override
                void onFileNotFound() {
                    PlaybackSwitcher.this.onFileNotFound();
                }
            };
        }
        firstEngine.reset();
    }

    private void ensureSecondEngine() {

        if (secondEngine == null) {
            secondEngine = new FadingMediaPlayerLite() {

                @Override
                void onError(MediaPlayer mediaPlayer, int what, int extra) {
                    PlaybackSwitcher.this.onError(mediaPlayer, what, extra);
                }

                @Override
                void onCompletion(MediaPlayer mediaPlayer) {
                    PlaybackSwitcher.this.onCompletion(mediaPlayer);
                }

                @Override
                void onPrepared(MediaPlayer mediaPlayer) {
                    PlaybackSwitcher.this.onPrepared(mediaPlayer);
                }

                @Override
                void onFileNotFound() {
                    PlaybackSwitcher.this.onFileNotFound();
                }
            };
        }
        secondEngine.reset();
    }

    /**
     * 切换当前活动的引擎
     */
    public void toggleEngine() {
        // The old engine is only stopped, not released, so it keeps its resources until
        // releaseEngines; the new one is created or reset. Example: going from slot 1 to slot 2
        // stops the first engine and calls ensureSecondEngine.
        if (activeSlot == 1) {
            activeSlot = 2;
            if (firstEngine != null)
                firstEngine.stop();
            ensureSecondEngine();
        } else if (activeSlot == 2) {
            activeSlot = 1;
            if (secondEngine != null)
                secondEngine.stop();
            ensureFirstEngine();
        }
    }

    /**
     * 释放所有使用的资源
     */
    public void releaseEngines() {
        // Releases each engine that was created; one never built is skipped.
        if (firstEngine != null)
            firstEngine.release();
        if (secondEngine != null)
            secondEngine.release();
    }

    /**
     * Returns 0 when the active slot has no engine yet.
     */
    int getAudioSessionId() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                return firstEngine.getAudioSessionId();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                return secondEngine.getAudioSessionId();
        }
        return 0;
    }

    /**
     * Goes only to the active engine, so after toggleEngine the source lands on the newly reset
     * engine.
     */
    void setDataSource(String url) {
        if (activeSlot == 1) {
            if (firstEngine != null)
                firstEngine.load(url);
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                secondEngine.load(url);
        }
    }

    /**
     * Pause, start, stop and seek follow the same rule: they act on the active engine only and do
     * nothing while it is null.
     */
    void pauseEngine() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                firstEngine.pause();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                secondEngine.pause();
        }
    }

    void startEngine() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                firstEngine.start();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                secondEngine.start();
        }
    }

    void stopEngine() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                firstEngine.stop();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                secondEngine.stop();
        }
    }

    void seekEngine(int value) {
        if (activeSlot == 1) {
            if (firstEngine != null)
                firstEngine.seekTo(value);
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                secondEngine.seekTo(value);
        }
    }

    /**
     * Duration and position come from the active engine, with 0 when the active slot has no
     * engine.
     */
    int getDuration() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                return firstEngine.getDuration();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                return secondEngine.getDuration();
        }
        return 0;
    }

    int getCurrentPosition() {
        if (activeSlot == 1) {
            if (firstEngine != null)
                return firstEngine.getCurrentPosition();
        } else if (activeSlot == 2) {
            if (secondEngine != null)
                return secondEngine.getCurrentPosition();
        }
        return 0;
    }
}
