/*
 * Shows one of several settings pages, picked by the "_page_type_" string extra: a media rescan, a
 * headset toggle, a fade-length slider, a privacy-policy page, or an about page showing the app
 * version. onCreate hands the launch intent to onNewIntent, which sets the page's layout, binds
 * its views and then fills them. A missing, empty or unknown page type closes the screen through
 * onBackPressed. The rescan page keeps one SdCardScanTask in a field: starting a scan cancels any
 * earlier one, and onDestroy cancels whatever is still running.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.commonSetting.CommonSetting;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.scan.ScanCallback;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.scan.SdCardScanTask;


public class CommonSettingActivity extends CommonSetting {

    /**
     * The page type taken from the last intent handled; it decides which layout and which view
     * fields are in use.
     */
    private String pageType;

    // 任务
    private SdCardScanTask scanTask = null;

    /**
     * Also called directly from onCreate with the launch intent, so the first page is built the
     * same way as one delivered later to a running instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent, a missing extra or an empty value all leave the screen instead of showing
        // a blank page.
        if (intent == null) {
            onBackPressed();
            return;
        }
        if (!intent.hasExtra("_page_type_")) {
            onBackPressed();
            return;
        }
        pageType = intent.getStringExtra("_page_type_");
        if (TextUtils.isEmpty(pageType)) {
            onBackPressed();
            return;
        }
        // In each branch the layout must be set before the init method looks up its views, and the
        // init method must run before the bind or start step that uses those fields.
        if (pageType.equals("_page_type_rescan_")) {
            setContentView(R.layout.layout_rescan);
            initRescanViews();
            startRescan();
        } else if (pageType.equals("_page_type_headset_")) {
            setContentView(R.layout.layout_headset);
            initHeadsetViews();
            refreshHeadsetSwitch();
        } else if (pageType.equals("_page_type_fade_")) {
            setContentView(R.layout.layout_fade);
            initFadeViews();
            bindFadeSeekBar();
        } else if (pageType.equals("_page_type_privacy_policy__")) {
            setContentView(R.layout.layout_privacy_policy);
            ((TextView) findViewById(R.id.common_head_title))
                    .setText(R.string.setting_privacy_policy);
        } else if (pageType.equals("_page_type_about_")) {
            setContentView(R.layout.layout_about);
            ((TextView) findViewById(R.id.common_head_title)).setText(R.string.setting_about);
            // The version name comes from setVersionText; if the package lookup fails, the text
            // stays as the layout defines it.
            setVersionText((TextView) findViewById(R.id.version));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the launch intent through the same page-selection logic.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan so its callbacks don't keep updating this activity's views after it
        // is gone.
        cancelRescan();
    }

    @Override
    public void onButtonBack(View v) {
        onBackPressed();
    }

    private SeekBar fadeSeekBar;
    private TextView fadeLengthText;

    /**
     * Must run after layout_fade is set, because bindFadeSeekBar uses both fields.
     */
    public void initFadeViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.common_setting_fade_title);
        fadeSeekBar = findViewById(R.id.fade_seekbar);
        fadeLengthText = findViewById(R.id.fade_length);
    }

    public void bindFadeSeekBar() {
        // The bar works in milliseconds, so 0–10000 covers 0–10 seconds. The stored default of
        // 2000 reaches the label as 2.0.
        fadeSeekBar.setMax(10000);
        int currentTime = SettingsStore.getInstance().getInt(this, "_setting_fade_current_time_", 2 * 1000);
        fadeSeekBar.setProgress(currentTime);
        fadeLengthText.setText(String.format(getString(R.string.common_setting_fade_duration), currentTime / 1000f));
        fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates only the label while dragging. Nothing is saved here.
                fadeLengthText.setText(String.format(getString(R.string.common_setting_fade_duration), progress / 1000f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves once, when the finger lifts, with the final position in milliseconds.
                SettingsStore.getInstance().put(CommonSettingActivity.this, "_setting_fade_current_time_", seekBar.getProgress());
            }
        });
    }

    /**
     * These inherited fields must be bound before startRescan, because the scan callbacks and the
     * action button use them.
     */
    public void initRescanViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.common_setting_rescan_title);
        this.progressBar = findViewById(R.id.rescan_dash_progressbar);
        this.seekBar = findViewById(R.id.rescan_circle_seekbar);
        this.percentText = findViewById(R.id.rescan_scanning_progress);
        this.messageText = findViewById(R.id.rescan_searching_path);
        this.countText = findViewById(R.id.rescan_searching_count);
        this.actionButton = findViewById(R.id.rescan_action_button);
    }

    public void startRescan() {
        // Keeps a single task alive: any previous scan is cancelled before a new one is created.
        if (scanTask != null) {
            cancelRescan();
        }
        scanTask = new SdCardScanTask(new ScanCallback() {
            @Override
            public void onScanStarted() {
                onRescanStarted();
            }

            @Override
            public void onSongFound(int count) {
                // The shown percentage is the song count modulo 100, so 37 songs give 37 and 137
                // songs give 37 again.
                int percent = count % 100;
                if (percent >= 100) percent = 93;
                updateProgress(percent);
            }

            @Override
            public void onSongsCounted(int count) {
                CommonSettingActivity.this.updateCount(count);
            }

            @Override
            public void onFolderScanned(String path) {
                showScanStatus(path);
            }

            @Override
            public void onScanFinished() {
                onRescanEnded();
            }

            @Override
            public void onScanError() {
                onScanningError();
            }

            @Override
            public void onProgress(int progress) {
                updateSeekBar(progress);
            }
        });
        // Each scan runs on the shared AsyncTask thread pool.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The button toggles on the inherited rescanning flag: it cancels a running scan, or
        // otherwise starts a fresh one. That re-registers this listener.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rescanning) {
                    cancelRescan();
                } else {
                    startRescan();
                }
            }
        });
    }

    /**
     * Clearing the field matters because an AsyncTask can run only once, so the next startRescan
     * must build a new task. Any exception is printed rather than thrown, so onDestroy always
     * completes.
     */
    private void cancelRescan() {
        try {
            if (scanTask != null) {
                scanTask.cancel(true);
                scanTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImageView headsetSwitch;

    public void initHeadsetViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.common_setting_headset_title);
        headsetSwitch = findViewById(R.id.headset_switch);
    }

    /**
     * The switch's selected state mirrors the inherited isHeadsetEnabled value.
     */
    public void refreshHeadsetSwitch() {
        boolean isEnabled = isHeadsetEnabled();
        headsetSwitch.setSelected(isEnabled);
    }

    /**
     * Toggles according to what the switch currently shows: it changes the setting first, then
     * flips the view to match.
     */
    public void onHeadsetClicked(View v) {
        if (headsetSwitch.isSelected()) {
            disableHeadsetMode();
            headsetSwitch.setSelected(false);
        } else {
            enableHeadsetMode();
            headsetSwitch.setSelected(true);
        }
    }

    /**
     * Reads versionName for this app's own package. On NameNotFoundException the trace is printed
     * and the text is left unchanged.
     */
    private void setVersionText(TextView textView) {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            textView.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
