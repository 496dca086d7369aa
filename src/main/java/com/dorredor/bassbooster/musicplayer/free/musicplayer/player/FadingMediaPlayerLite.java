/*
 * Playback of a file path or web link runs through a lazily created MediaPlayer. reset creates it
 * or returns it to idle, load attaches listeners and starts asynchronous preparation, and the
 * prepared callback begins a linear volume ramp from 0 to 1 whose start callback starts the
 * player. stop detaches listeners and ramps a playing player down to 0, stopping it when the ramp
 * ends. Fade length comes from the "_setting_fade_current_time_" setting, 2000 ms by default.
 * Before the first reset, load, pause, start, startWithFade and getAudioSessionId throw
 * NullPointerException, while stop, seek and volume do nothing and position and duration return 0.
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

/**
 * Wraps one MediaPlayer with fades on start and stop. Subclasses receive events through the
 * abstract hooks.
 */
abstract class FadingMediaPlayerLite implements PlayerControl {
    /**
     * Created only by reset and cleared only by release.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Kept so that a fade still in progress can be cancelled by stop, clearPlayer or
     * startWithFade.
     */
    private ValueAnimator fadeOutAnimator = null;
    private ValueAnimator fadeInAnimator = null;

    @Override
    public void reset() {
        // First call: a new player holding a partial wake lock on the music stream. Later calls
        // stop the player, remove the prepared and error listeners and reset it to idle, ready for
        // a new data source; the completion listener is left for load to overwrite.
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
        // The player is reset before release, and the field is nulled so that the next reset
        // builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getAudioSessionId() throws NullPointerException {
        // Has no null guard, so it throws NullPointerException before reset or after release.
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * 加载播放地址
     *
     * @param path 可以是文件路径或者网络链接
     */
    @Override
    public void load(String path) {
        // A fade-out is cancelled, and a playing player is stopped and reset, before the listeners
        // below are attached.
        clearPlayer();
        // Register the error listener for the media player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FadingMediaPlayerLite.this.onError(mp, what, extra);
                // false tells MediaPlayer the error was not handled, so it then calls the
                // completion listener if one is still registered.
                return false;
            }
        });
        // Register the completion listener for the media player.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        FadingMediaPlayerLite.this.onCompletion(mp);
                    }
                });
        // Register the prepared listener for the media player.
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The fade-in starts playback, so onPrepared runs after start has been
                        // requested.
                        startWithFade();
                        FadingMediaPlayerLite.this.onPrepared(mp);
                    }
                });
        try {
            // toLowerCase makes the test case-insensitive, so "HTTP" and "https" links also go
            // through the AudioCache proxy URL.
            if (path.toLowerCase().startsWith("http")) {
                // 网络文件通过缓存播放
                mediaPlayer.setDataSource(
                        AudioCache.getInstance()
                                .getCache(App.getInstance())
                                .getProxyUrl(path));
                mediaPlayer.prepareAsync();
            } else {
                // A local path is opened and its file descriptor is given to the player; finally
                // closes the stream after prepareAsync returns.
                FileInputStream inStream = new FileInputStream(path);
                try {
                    mediaPlayer.setDataSource(inStream.getFD());
                    mediaPlayer.prepareAsync();
                } finally {
                    inStream.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Only a missing local file calls onFileNotFound. Other IO errors go to onError.
            onFileNotFound();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Reports the failure to the hook as MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as the
            // extra code.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * 开始播放, 播放方式为伴有音量渐变
     */
    public void startWithFade() {
        // Called by the prepared listener. A running fade-in is cancelled first, so repeated calls
        // restart the ramp from silence instead of stacking animators.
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
     * Event hooks for subclasses, invoked from load and from the MediaPlayer listeners.
     */
    abstract void onFileNotFound();

    abstract void onCompletion(MediaPlayer mp);

    abstract void onPrepared(MediaPlayer mp);

    abstract void onError(MediaPlayer mp, int what, int extra);

    @Override
    public void pause() {
        // Pauses immediately, without a fade, and throws if no player exists yet.
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        mediaPlayer.pause();
    }

    @Override
    public void start() {
        if (mediaPlayer == null)
            throw new NullPointerException("media player is null");
        // Starts immediately, without a fade; an IllegalStateException is rethrown as the same
        // type with a prefixed message.
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("start player error Illegal State "
                    + e.getMessage());
        }
    }

    @Override
    public void stop() {
        // A playing player fades out and is stopped at the end of the fade.
        if (mediaPlayer == null)
            return;
        // 清除监听器
        mediaPlayer.setOnPreparedListener(null);
        // Error and completion listeners are removed along with the prepared one, so nothing
        // reaches the hooks while the fade-out runs.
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
        // A paused or idle player gets no fade and no stop, only the cleanup above.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            fadeOut();
        }
    }

    /**
     * 音量从1至0
     */
    private void fadeOut() {
        // Volume falls linearly from 1 to 0. With the 2000 ms default, it is 0.75 after 500 ms.
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(SettingsStore.getInstance().getInt(
                App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeOutAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Both channels follow the animated value. An exception from setVolume
                        // cancels the ramp at its current level.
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
                        // onAnimationEnd also runs after cancel, so a cancelled fade-out still
                        // stops the player if it is playing.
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
        // Volume rises linearly from 0 to 1 over the configured time; with 2000 ms, it is 0.5 at
        // 1000 ms.
        fadeInAnimator = ValueAnimator.ofFloat(0, 1.0f);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(SettingsStore.getInstance().getInt(
                App.getInstance(), "_setting_fade_current_time_", 2000));
        fadeInAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame sets the left and right volume to the ramp value, and a
                        // failure cancels the fade.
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
            // The player is stopped and reset only if it is playing at this moment; otherwise it
            // keeps its current state.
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
        // Seeking without a player is ignored, and an IllegalArgumentException from the seek is
        // only logged.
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
        // 0 is returned for both duration and position while no player exists.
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
        // Volume calls without a player are ignored; 1.0 means full volume and 0 means silence.
        if (mediaPlayer == null)
            return;
        mediaPlayer.setVolume(left, right);
    }

}
