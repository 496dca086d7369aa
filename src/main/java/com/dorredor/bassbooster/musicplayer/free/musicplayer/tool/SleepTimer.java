/*
 * Counts down a set duration on a Handler. start fixes an end time on the elapsedRealtime clock,
 * which wall-clock changes do not shift, and posts message 1. That message calls onTick about once
 * per interval and reposts itself until the time runs out, and then finish stops the player and
 * stores "0" under "_tag_timer_". Call setDuration before start, because a duration of zero or
 * less finishes at once.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

/**
 * Countdown timer that notifies the player and resets the stored timer once the duration has elapsed.
 */

public class SleepTimer {

    private final Handler handler;
    private long duration = 0L;
    private long endTime;
    private long interval = 1000L;
    private boolean cancelled = false;
    private static SleepTimer instance = null;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    public SleepTimer() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the timer
        // must be built on a thread that has one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                synchronized (SleepTimer.this) {
                    if (cancelled) {
                        return;
                    }

                    final long millisLeft = endTime - SystemClock.elapsedRealtime();
                    if (millisLeft <= 0) {
                        finish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // With interval 1000 and a 30 ms onTick, delay is 970. A 2300 ms onTick
                        // gives -1300, which adding intervals raises to 700, so late ticks are
                        // skipped rather than queued. With 400 ms left, the delay is 400 minus the
                        // tick time, so the next message lands at the end and finishes.
                        long delay;
                        long lastTickDuration = (SystemClock.elapsedRealtime() - lastTickStart);
                        if (millisLeft < interval) {
                            delay = millisLeft - lastTickDuration;
                            if (delay < 0) delay = 0;
                        } else {
                            delay = interval - lastTickDuration;

                            while (delay < 0) delay += interval;
                        }

                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        };
    }

    public final synchronized SleepTimer start() {
        cancelled = false;
        if (duration <= 0) {
            finish();
            return this;
        }

        endTime = SystemClock.elapsedRealtime() + duration;

        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    /**
     * If the context passed is null, SettingsStore throws, and the catch lets finish still
     * complete after the player has stopped.
     */
    public void finish() {
        PlaylistPlayer.getInstance().stop();
        try {
            SettingsStore.getInstance().put(App.getInstance(), "_tag_timer_", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void onTick(long millisUntilFinished) {
    }
}
