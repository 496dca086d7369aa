/*
 * Turns headset media-button broadcasts into single, double and triple click callbacks.
 * Hook-button releases are counted in a one-second window that a TimerTask closes on the timer
 * thread; the count is then posted to the Handler, which calls the Callback on the Handler's
 * thread. Next and previous keys skip the count and post the double and triple messages at once.
 * The callback and press counter are static, so every HeadSet object shares them, and register and
 * unregister name the HeadSet class to AudioManager as the media-button receiver.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class HeadSet extends BroadcastReceiver {
    private static HeadSet instance = null;
    private static Callback callback;
    /**
     * Runs this object's ClickTimerTask; java.util.Timer gives each HeadSet its own timer thread.
     */
    private Timer timer = new Timer();
    private static int pressCount;
    class ClickTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Read and cleared together, so a press arriving meanwhile opens a new window.
                int count;
                synchronized (HeadSet.class) {
                    count = pressCount;
                    pressCount = 0;
                }
                // One press gives message 1, two give 2, and three or more give 3, so four quick
                // presses still act as a triple click; a count of zero sends nothing.
                if (count == 1){
                    if (handler != null){
                        handler.sendEmptyMessage(1);
                    }
                }else if (count == 2){
                    if (handler != null){
                        handler.sendEmptyMessage(2);
                    }
                }else if (count >= 3){
                    if (handler != null){
                        handler.sendEmptyMessage(3);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * created this HeadSet, and the callbacks run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1){
                    if (callback != null){
                        callback.onSingleClick();
                    }
                }else if (msg.what == 2){
                    if (callback != null){
                        callback.onDoubleClick();
                    }
                }else if (msg.what == 3){
                    if (callback != null){
                        callback.onTripleClick();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public static HeadSet getInstance() {
        if (instance == null) {
            synchronized (HeadSet.class) {
                if (instance == null) {
                    instance = new HeadSet();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key releases count, so one press-and-release is one click.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {

                synchronized (HeadSet.class) {
                    pressCount++;
                    // Only the first press of a window schedules the task; later presses within
                    // the second only raise the count. Example: presses at 0 ms and 400 ms make
                    // the count 2 when the task runs at 1000 ms.
                    if (pressCount == 1){
                        ClickTimerTask clickTimerTask = new ClickTimerTask();
                        timer.schedule(clickTimerTask, 1000);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_UP) {
                // Next reuses message 2 (onDoubleClick) and previous reuses 3 (onTripleClick),
                // with no delay.
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_UP) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public void register(Context context) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(),
                            HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister(Context context) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(),
                            HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onSingleClick();

        void onDoubleClick();

        void onTripleClick();
    }
}
