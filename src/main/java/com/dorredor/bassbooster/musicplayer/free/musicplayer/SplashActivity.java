/*
 * Entry screen: on creation it shows the splash layout, calls SearchApi.fetchSwitches, asks for
 * storage and audio permissions when any is missing, binds the enter button, calls b.a and starts
 * LocalScannerService. Each lifecycle callback also calls a static method on b. Tapping enter
 * opens MainActivity with a custom transition and finishes the splash, whatever the permission
 * answer was.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.android.client.b;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.service.LocalScannerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api.SearchApi;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SearchApi.fetchSwitches();
        // The permission request is asynchronous, so the button binding and the service start
        // below run before the user answers.
        checkPermissions();
        bindEnterButton();

        b.a(this, new b.a());
        // Runs on every onCreate, including recreation after a configuration change, so the
        // service can receive several start commands.
        startService(new Intent(this, LocalScannerService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.c();
    }

    @Override
    protected void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        b.b();
    }

    @Override
    protected void onDestroy() {
        b.d();
        super.onDestroy();
    }

    /**
     * 检查授权状态
     */
    private void checkPermissions() {
        // One missing permission is enough to request all four together; when all are already
        // granted no dialog appears.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1002 is the value that comes back as requestCode in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
            }, 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The answer is only handed to the superclass; nothing here reacts to a grant or a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void bindEnterButton() {
        findViewById(R.id.button_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                // stacking a second one.
                startActivity(new Intent(SplashActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });
    }
}
