/*
 * Shows a lock-screen player for the current song and lets the user control it without opening the
 * main screens. The activity registers with the player event dispatcher in onCreate and
 * unregisters in onDestroy. While it lives, status, song and progress callbacks keep the title,
 * cover, play-state icon, time labels and progress bar current. Buttons send previous, pause,
 * resume or play-current to the shared playlist player, and dragging the progress bar seeks it.
 * The volume bar follows the music stream both ways: user drags set the system volume, and
 * volume-change broadcasts move the bar. Dragging the window right past half the screen width
 * closes the screen.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AdPolicy;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image.ImageLoader;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.screen.ScreenUtils;

public class MusicLockScreenActivity extends AppCompatActivity implements View.OnTouchListener, PlayerEventDispatcher.PlayerListener {

    private TextView titleView, subtitleView, currentProgressView, totalLengthView;
    private SeekBar progressSeekBar,volumeSeekBar;
    private ImageView coverView,playerStateView;
    /**
     * Last known player status. It starts as the stopped string and is replaced in onStart and in
     * onStatusChanged. The play-state button picks pause, resume or play-current from this value.
     */
    private String playerStatus = "_music_player_status_stopped_";

    private AudioManager audioManager = null;

    /**
     * Length last applied to the progress bar. Starting at -1 makes the first onProgress call with
     * any other maximum set the total-length label and the seek bar's maximum.
     */
    private int maxProgress = -1;


    public void onMusicLockPre(View view) {
        PlaylistPlayer.getInstance().previous();
    }

    /**
     * A status matching none of the three strings falls through every branch, so the tap does
     * nothing.
     */
    public void onMusicLockPlayerState(View view) {
        if (playerStatus.equals("_music_player_status_playing_")) {
            PlaylistPlayer.getInstance().pause();

        } else if (playerStatus.equals("_music_player_status_paused_")) {
            PlaylistPlayer.getInstance().resume();

        } else if (playerStatus.equals("_music_player_status_stopped_")) {
            PlaylistPlayer.getInstance().playCurrent();
        }
    }

    public void onMusicLockNext(View view) {
        PlaylistPlayer.getInstance().next();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_lock_screen);
        // Views must be bound first, because initVolumeControl writes to volumeSeekBar. The
        // receiver registered here is unregistered in onDestroy, which keeps the pair balanced
        // over the activity's life.
        bindViews();
        PlayerEventDispatcher.getInstance().addListener(this);
        initVolumeControl();
        registerVolumeReceiver();

        // onTouch reads screenWidth to decide when a drag is far enough to close the screen.
        screenWidth = ScreenUtils.getScreenWidth(this);
        getWindow().getDecorView().setOnTouchListener(this);

    }




    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not once, so returning to the screen shows the song and status
        // of that moment. A null current song leaves the previous labels in place.
        showSong(PlaylistPlayer.getInstance().getCurrentSong());
        playerStatus = PlaylistPlayer.getInstance().getStatus();
        updatePlayerStateIcon(playerStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerEventDispatcher.getInstance().removeListener(this);
        unregisterReceiver(volumeReceiver);
    }


    private void registerVolumeReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");  //监听音量变化
        registerReceiver(volumeReceiver, filter);
    }

    private void initVolumeControl() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //max sound volume
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The bar's range is the stream's volume steps, so one bar step equals one volume step.
        // For example, a maximum of 15 gives positions 0 to 15.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume. When the receiver sets the progress, fromUser
                // is false, so a broadcast never feeds back into setStreamVolume.
                if (fromUser) {
                    if (audioManager != null) {
                        // FLAG_PLAY_SOUND makes the system play its volume-change sound at the new
                        // level.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, //音量绝对值
                                AudioManager.FLAG_PLAY_SOUND);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }



    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //如果音量发生变化则更改seekbar的位置
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {

                try{
                    //当前的媒体音量
                    if (audioManager != null && volumeSeekBar != null) {
                        // The level is read from AudioManager, not from the intent, so the bar
                        // shows the music stream's level whichever stream changed.
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
                        volumeSeekBar.setProgress(currentVolume);
                    }
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }

            }
        }
    };

    private void bindViews() {
        progressSeekBar = findViewById(R.id.music_lock_seekBar);
        titleView = findViewById(R.id.music_lock_title);
        subtitleView = findViewById(R.id.music_lock_subtitle);
        playerStateView = findViewById(R.id.music_lock_player_state);
        volumeSeekBar = findViewById(R.id.music_lock_volume_seekBar);
        coverView  = findViewById(R.id.music_lock_cover);
        currentProgressView = findViewById(R.id.music_lock_current_progress);
        totalLengthView = findViewById(R.id.music_lock_total_length);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // Only drags seek. Progress set from onProgress arrives with fromUser false, so
                 // playback updates never seek the player back to where it already is. The bar's
                 // maximum comes from onProgress, so progress is in the player's own units.
                 if (fromUser) {
                     PlaylistPlayer.getInstance().seekTo(progress);
                 }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showSong(Music song) {
        // The player may have no current song; the views then keep what they last showed.
        if (song == null) {
            return;
        }

        titleView.setText(song.getTitle());
        subtitleView.setText(song.getSinger());
        ImageLoader.loadImage(App.getInstance(),coverView,song.getCover());
    }

    private void updatePlayerStateIcon(String status) {
        // Only the playing status selects the view. Paused and stopped both show the unselected
        // icon.
        if (status.equals("_music_player_status_playing_")) {
            playerStateView.setSelected(true);
        } else {
            playerStateView.setSelected(false);
        }
    }

    @Override
    public void onStatusChanged(String status) {
        playerStatus = status;
        updatePlayerStateIcon(status);
    }

    @Override
    public void onSongChanged(Music song) {
        showSong(song);
    }

    @Override
    public void onProgress(int progress, int max) {
        // The maximum and the total label change only when the length changes. For example, calls
        // with max 180000, then 180000 again, set them once; later calls update only the progress.
        if (max != maxProgress) {
            maxProgress = max;
            if (totalLengthView != null) {
                totalLengthView.setText(AdPolicy.formatTime(max));
            }

            if (progressSeekBar != null) {
                progressSeekBar.setMax(max);
            }
        }

        if (currentProgressView != null) {
            currentProgressView.setText(AdPolicy.formatTime(progress));
        }

        if (progressSeekBar != null) {
            progressSeekBar.setProgress(progress);
        }
    }


    /**
     * Set once a drag passes the threshold, so the ACTION_UP ending that drag does not snap the
     * view back while the screen closes.
     */
    private boolean isDismissing = false;
    private float touchStartX = 0;
    private int screenWidth = 0;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dragging right moves the decor view with the finger and fades it. Alpha is 1 -
        // distance/1000, so a 300 px drag gives 0.7. Moves to the left of the start point change
        // nothing. Up or cancel restore position and alpha unless the screen is closing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDismissing) {
                    v.setAlpha(1);
                    v.setTranslationX(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = event.getX();
                if (nowX > touchStartX) {
                    float dragDistance = nowX - touchStartX;
                    v.setTranslationX(dragDistance);
                    v.setAlpha(1 - dragDistance / 1000);
                    // screenWidth / 2 uses integer division. On a 1080 px screen the threshold is
                    // 540, so a 541 px drag closes the activity with a slide-out-right animation.
                    if (dragDistance > (screenWidth / 2)) {
                        isDismissing = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        break;
                    } else {
                        isDismissing = false;
                    }
                }
                break;
            default:
                break;

        }
        return false;
    }
}
