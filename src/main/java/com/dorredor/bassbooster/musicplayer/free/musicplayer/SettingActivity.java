/*
 * Shows the settings menu. Most rows open CommonSettingActivity with a page-type extra that
 * chooses the rescan, headset, fade, privacy policy or about page. A switch flips the stored music
 * lock setting. onCreate binds views, shows a native ad view when one is returned, and sets the
 * switch from storage. onStart refreshes the headset and fade labels each time the screen becomes
 * visible, so changes made on the opened pages show on return.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.android.client.b;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;

public class SettingActivity extends BaseActivity {

    private TextView fadeStatusView,headsetStatusView;
    private FrameLayout nativeContainer;
    private ImageView musicLockSwitch;

    public void onSettingRescan(View view) {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_","_page_type_rescan_"));
        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
    }

    public void onSettingHeadset(View view) {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_","_page_type_headset_"));
        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
    }

    public void onSettingFade(View view) {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_","_page_type_fade_"));
        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
    }

    public void onSettingMusicLock(View view) {
        // The stored flag defaults to true when unset. Each tap writes the opposite value and
        // selects the switch to match, so the switch follows storage.
        if (SettingsStore.getInstance().getBoolean(App.getInstance(), "_switch_music_lock_", true)) {
            musicLockSwitch.setSelected(false);
            SettingsStore.getInstance().put(App.getInstance(), "_switch_music_lock_", false);
        } else {
            musicLockSwitch.setSelected(true);
            SettingsStore.getInstance().put(App.getInstance(), "_switch_music_lock_", true);
        }
    }

    public void onSettingPrivacyPolicy(View view) {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_","_page_type_privacy_policy__"));
        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
    }

    public void onSettingAbout(View view) {
        startActivity(new Intent(this, CommonSettingActivity.class).putExtra("_page_type_","_page_type_about_"));
        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
    }

    @Override
    public void bindViews() {
        ((TextView)findViewById(R.id.common_head_title)).setText(R.string.setting);
        fadeStatusView = findViewById(R.id.fade_status);
        headsetStatusView = findViewById(R.id.headset_status);
        nativeContainer = findViewById(R.id.native_container);
        musicLockSwitch = findViewById(R.id.navigationMusicLockSwitch);
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must come before loadNativeAd and refreshMusicLockSwitch, which use
        // nativeContainer and musicLockSwitch.
        bindViews();
        loadNativeAd();
        refreshMusicLockSwitch();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (headsetStatusView != null) {
            // The headset setting counts as on when it was never stored.
            if (SettingsStore.getInstance().getBoolean(this, "_setting_headset_",true)) {
                headsetStatusView.setText(R.string.setting_head_set_status_opened);
            } else {
                headsetStatusView.setText(R.string.setting_head_set_status_closed);
            }
        }
        if (fadeStatusView != null) {
            // The stored fade time is divided by 1000.0f, so the default 2000 gives 2.0, which is
            // formatted into the fade label.
            float fadeSeconds = SettingsStore.getInstance().getInt(this, "_setting_fade_current_time_",2000)/1000.0f;
            fadeStatusView.setText(String.format(getString(R.string.setting_sound_fade_time),fadeSeconds));
        }
    }

    //加载广告
    private void loadNativeAd() {

        View nativeAdView = b.a("native", null);


        // If the returned view is already attached, its parent's children are removed first,
        // because a view can be added to only one parent at a time. The container is emptied
        // before the ad is added, so it holds only this view.
        if (nativeAdView != null) {
            if (nativeAdView.getParent() != null) {
                ((ViewGroup)nativeAdView.getParent()).removeAllViews();
            }
            nativeContainer.removeAllViews();
            nativeContainer.addView(nativeAdView);
        }

    }


    private void refreshMusicLockSwitch() {
        // The switch is selected when the stored flag is true or unset, matching the default used
        // in onSettingMusicLock.
        if (SettingsStore.getInstance().getBoolean(App.getInstance(), "_switch_music_lock_", true)) {
            musicLockSwitch.setSelected(true);
        } else {
            musicLockSwitch.setSelected(false);
        }
    }
}
