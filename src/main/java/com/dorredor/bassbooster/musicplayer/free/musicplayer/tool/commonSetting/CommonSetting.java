/*
 * Base activity for a rescan screen. Subclasses assign the protected views, and scanner code
 * drives them through onRescanStarted, then the update methods, then onRescanEnded. Any view may
 * be null, so each step checks it before touching it. The update methods post to the UI thread
 * themselves, but the start and end handlers touch views directly. When a rescan ends, the views
 * are pinned at 100 and LocalScannerService is started again after a short delay through
 * reloadSongsTask. Headset mode is a boolean kept in SettingsStore.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.commonSetting;

import android.content.Intent;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.service.LocalScannerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.MainHandler;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.log.Logger;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.circleSeekbar.CircleSeekBar;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.dashProgressbar.DashProgressbar;

/**
 * Description : 通用Setting
 */
public abstract class CommonSetting extends BaseActivity {

    protected CircleSeekBar seekBar;

    protected TextView percentText;

    protected TextView actionButton;

    protected TextView countText;

    protected DashProgressbar progressBar;

    protected TextView messageText;

    /**
     * Tracks whether a rescan is in progress. onRescanStarted sets it to true and onRescanEnded
     * sets it to false; nothing in this class reads it.
     */
    protected boolean rescanning = false;

    /**
     * Resets every progress view to zero, clears the message and switches the button to its stop
     * label. It touches views directly, so it must run on the UI thread.
     */
    public void onRescanStarted(){
        Logger.log("onStartRescan");

        rescanning = true;

        if(actionButton != null){
            actionButton.setText(R.string.common_setting_rescan_stop_rescan);
        }

        if(progressBar != null){
            progressBar.setProgress(0);
        }

        if(percentText != null){
            percentText.setText("0");
        }

        if(seekBar != null){
            seekBar.setProgress(0);
        }

        if (messageText != null){
            messageText.setText("");
        }

        if(countText != null){
            countText.setText("0");
        }


    }

    public void showScanStatus(final String status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(messageText != null){
                    messageText.setText(status);
                }
            }
        });
    }

    /**
     * Writes the same value to the percent label and the dash bar on the UI thread, so a scanning
     * thread can call it.
     */
    public void updateProgress(final int progress){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(percentText != null){
                    percentText.setText(""+progress);
                }
                if(progressBar != null){
                    progressBar.setProgress(progress);
                }
            }
        });

    }

    public void updateCount(final int count){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(countText != null){
                    countText.setText("" + count);
                }
            }

        });
    }

    public void onRescanEnded(){
        Logger.log("onEndRescan");
        rescanning = false;

        if(actionButton != null){
            actionButton.setText(R.string.common_setting_rescan_start_rescan);
        }

        if(progressBar != null){
            progressBar.setProgress(100);
        }

        if(percentText != null){
            percentText.setText("100");
        }

        if(seekBar != null){
            seekBar.setProgress(100);
        }

        // Removing first keeps only one reload pending. Two ends within 1500 ms start the service
        // once, 1500 ms after the later end.
        MainHandler.getInstance().removeCallbacks(reloadSongsTask);
        MainHandler.getInstance().postDelayed(reloadSongsTask, 1500);

    }

    public void onScanningError(){
        Logger.log("onScanningError");
    }

    public void updateSeekBar(final int progress){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(seekBar != null){
                    // The modulo wraps the circle back to zero at each hundred: 150 shows as 50,
                    // and 100 shows as 0 rather than full.
                    seekBar.setProgress(progress % 100);
                }
            }
        });


    }

    public void enableHeadsetMode(){
        SettingsStore.getInstance().put(getApplicationContext(), "_setting_headset_", true);
    }

    public void disableHeadsetMode(){
        SettingsStore.getInstance().put(getApplicationContext(), "_setting_headset_", false);
    }

    /**
     * Defaults to true when the key has never been written, so headset mode is on until
     * disableHeadsetMode runs.
     */
    public boolean isHeadsetEnabled(){
        return SettingsStore.getInstance().getBoolean(getApplicationContext(), "_setting_headset_", true);
    }

    /**
     * Runs on the main handler after a rescan ends. The intent is built on the application
     * instance, and startService is called on this activity.
     */
    private Runnable reloadSongsTask = new Runnable() {
        @Override
        public void run() {
            CommonSetting.this.startService(new Intent(App.getInstance(), LocalScannerService.class));
        }
    };

}
