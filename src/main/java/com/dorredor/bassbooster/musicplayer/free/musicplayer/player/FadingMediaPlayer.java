/*
 * Wraps one MediaPlayer so that playback starts with a volume fade-in and stops with a fade-out,
 * and forwards player events to four abstract hooks. reset must run first, because it creates the
 * player that load, pause, start and getAudioSessionId use without creating one. load registers
 * error, completion and prepared listeners, then prepares the source asynchronously. When
 * preparation ends, startWithFade begins a fade-in whose start callback starts the player. stop
 * removes the listeners, cancels fades and fades a playing player out before stopping it. Both
 * fades take their length from "_setting_fade_current_time_", 2000 ms by default.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.animation.LinearInterpolator;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

abstract class FadingMediaPlayer implements PlayerControl {
    /**
     * Created lazily by reset and set back to null only by release.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Kept so that stop, clearPlayer and startWithFade can cancel a fade still in progress.
     */
    private ValueAnimator fadeOutAnimator = null;
    private ValueAnimator fadeInAnimator = null;

    @Override
    public void reset() {
        // The first call creates the player. Later calls stop it, drop the prepared and error
        // listeners and return it to idle so load can set a new source. The completion listener
        // stays until load replaces it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Hold a partial wake lock and play on the music stream.
            mediaPlayer.setWakeMode(App.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.stop();
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.reset();
        }
    }

    @Override
    public void release() {
        // The player is reset before it is released; afterwards the next reset has to create a new
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getAudioSessionId() throws NullPointerException {
        // Throws NullPointerException before reset has created a player, and again after release.
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * 加载播放地址
     *
     * @param path 可以是文件路径或者网络链接
     */
    @Override
    public void load(String path) {
        // Cancels a fade-out and stops and resets a playing player before the new listeners go on.
        // A null player throws NullPointerException at the next line.
        clearPlayer();
        // Register the error listener for the media player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FadingMediaPlayer.this.onError(mp, what, extra);
                // Returning false marks the error as unhandled, so MediaPlayer goes on to call the
                // completion listener if one is still set.
                return false;
            }
        });
        // Register the completion listener for the media player.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        FadingMediaPlayer.this.onCompletion(mp);
                    }
                });
        // Register the prepared listener for the media player.
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The fade-in starts playback from its start callback, so onPrepared runs
                        // after start has been requested.
                        startWithFade();
                        FadingMediaPlayer.this.onPrepared(mp);
                    }
                });
        try {
            // The prefix test is case-insensitive, so "http" and "https" sources both go through
            // the AudioCache proxy URL. Everything else is treated as a local path.
            if (path.toLowerCase().startsWith("http")) {
                // 网络文件通过缓存播放
                mediaPlayer.setDataSource(
                        AudioCache.getInstance()
                                .getCache(App.getInstance())
                                .getProxyUrl(path));
                mediaPlayer.prepareAsync();
            } else {
                // Local files are handed over as a file descriptor. The stream is closed in
                // finally, after setDataSource and prepareAsync have returned.
                FileInputStream inStream = new FileInputStream(path);
                try {
                    mediaPlayer.setDataSource(inStream.getFD());
                    mediaPlayer.prepareAsync();
                } finally {
                    inStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Only a missing local file reaches onFileNotFound. Other IO failures are logged and
            // reported through onError.
            onFileNotFound();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The hook gets MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra, the same shape as a
            // MediaPlayer error callback.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * 开始播放, 播放方式为伴有音量渐变
     */
    public void startWithFade() {
        // A fade-in that is already running is cancelled and a new one begins, so a second call
        // restarts the ramp from volume 0.
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        try {
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            fadeIn();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("start player error Illegal State "
                    + e.getMessage());
        }
    }

    /**
     * Called from load and the player listeners; each subclass decides what follows each event.
     */
    abstract void onFileNotFound();

    abstract void onCompletion(MediaPlayer mp);

    abstract void onPrepared(MediaPlayer mp);

    abstract void onError(MediaPlayer mp, int what, int extra);

    @Override
    public void pause() {
        // No fade here. pause and start act on the player directly, at whatever volume the last
        // fade left.
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        // An IllegalStateException is rethrown with a prefixed message, so callers still see the
        // same type.
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("start player error Illegal State "
                    + e.getMessage());
        }
    }

    @Override
    public void stop() {
        // With no player this does nothing, whereas pause and start throw.
        if (mediaPlayer == null)
            return;
        // 清除监听器
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        // 取消动画
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        // A player that is not playing, such as a paused one, has its listeners and fades cleared
        // but is not stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            fadeOut();
        }
    }

    /**
     * 音量从1至0
     */
    private void fadeOut() {
        // Linear ramp from 1 to 0. With the default 2000 ms, the volume reaches 0.5 after 1000 ms.
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(SettingsStore.getInstance().getInt(
                App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeOutAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value sets both channels. If setting it throws, the fade is
                        // cancelled and the volume stays where it was.
                        float val = (float) animation.getAnimatedValue();
                        try {
                            setVolume(val, val);
                        } catch (Exception e) {
                            animation.cancel();
                        }
                    }
                });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // 动画结束
                    if (mediaPlayer.isPlaying()) {
                        // ValueAnimator calls onAnimationEnd after a cancel as well, so a fade-out
                        // cancelled by stop or clearPlayer still stops a player that is playing.
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.start();
    }

    /**
     * 音量从0至1
     */
    private void fadeIn() {
        // Linear ramp from 0 to 1 over the same setting. At 500 ms into a 2000 ms fade, the volume
        // is 0.25.
        fadeInAnimator = ValueAnimator.ofFloat(0, 1.0f);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(SettingsStore.getInstance().getInt(
                App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeInAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame applies the ramp value to both channels, and a failure
                        // cancels the fade.
                        float val = (float) animation.getAnimatedValue();
                        try {
                            setVolume(val, val);
                        } catch (Exception e) {
                            animation.cancel();
                        }
                    }
                });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 动画开始时才开始播放
                mediaPlayer.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeInAnimator.start();
    }

    public void clearPlayer() {
        // 取消动画
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        // 停止并重置正在播放的播放器
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Only a playing player is stopped and reset here; a paused or prepared one keeps its
            // state and source.
            try {
                mediaPlayer.stop();
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        // With no player, seeking is ignored. An IllegalArgumentException from MediaPlayer is only
        // logged.
        if (mediaPlayer == null)
            return;
        try {
            mediaPlayer.seekTo(msec);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        // Both duration and position report 0 when no player exists, so progress reads work before
        // reset.
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer == null)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 设置音量
     *
     * @param left  左声道
     * @param right 右声道
     */
    public void setVolume(float left, float right) {
        // Ignored with no player. The values go straight to MediaPlayer, where 1.0 is full volume
        // and 0 is silence.
        if (mediaPlayer == null)
            return;
        mediaPlayer.setVolume(left, right);
    }

}
