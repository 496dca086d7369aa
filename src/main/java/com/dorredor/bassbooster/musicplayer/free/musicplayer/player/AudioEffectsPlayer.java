/*
 * Adds audio effects, playlist state and progress ticks on top of PlaybackSwitcher, and leaves
 * play(Music) to subclasses. Each toggleEngine reloads the stored presets into effectConfig. It
 * then builds a fresh Equalizer and BassBoost and, with record-audio permission, a Virtualizer and
 * a Visualizer, all bound to the session id read after the superclass switch. The three effect
 * controllers share effectConfig as their level provider, so a failed preset load leaves all of
 * them with null. Status changes and progress ticks go out through the PlayerEventDispatcher
 * singleton. attachContext sets the context that toggleEngine later hands to the preset load and
 * the settings reads.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.Manifest;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preference.SettingsStore;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetException;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.preset.PresetStore;

import java.util.ArrayList;

public abstract class AudioEffectsPlayer extends PlaybackSwitcher {
    /**
     * Reloaded on every toggleEngine. It becomes null after a PresetException, and that null is
     * then passed to each controller as its level provider.
     */
    protected PresetStore  effectConfig       = null;
    protected Context context              = null;
    protected ArrayList<Music> playlist             = new ArrayList<>();
    /**
     * Position of the song to play. playCurrent reads it without a range check, so an out-of-range
     * value only logs an IndexOutOfBoundsException.
     */
    protected int                  index                = 0;
    protected Music currentSong;
    /**
     * Holds one of the "_music_player_status_..._" strings; setStatus also broadcasts each change.
     */
    protected String status;
    protected String mode;
    private   EqualizerController equalizerController = null;
    private   BassBoostController bassBoostController  = null;
    private   VirtualizerController virtualizerController = null;
    protected Visualizer   visualizer         = null;

    /**
     * A new player starts with no song, a stopped status and cycle mode.
     */
    public AudioEffectsPlayer() {
        currentSong = null;
        status = "_music_player_status_stopped_";
        mode = "_music_player_mode_cycle_";
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the player, so ticks
     * run on that thread. Message 101 is a self-repeating tick: each one reports position and
     * duration, then posts the next one 1000 ms later.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                try {
                    // A NullPointerException from reading position or duration is only logged, and
                    // the next tick is still scheduled below.
                    PlayerEventDispatcher.getInstance().notifyProgress(getCurrentPosition(), getDuration());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                progressHandler.sendEmptyMessageDelayed(101, 1000);
            }
        }
    };

    /**
     * Replaces any earlier store with a new, unloaded PresetStore; toggleEngine does the loading.
     */
    public void attachContext(Context context) {
        this.context = context;
        effectConfig = new PresetStore();
    }

    /**
     * 开始更新进度
     */
    protected void startProgressUpdates() {
        if (progressHandler != null) {
            // Sends the first tick at once. Every call starts its own one-second chain, and only
            // removeMessages(101) in stopProgressUpdates, which drops all pending ticks, ends
            // them.
            progressHandler.sendEmptyMessage(101);
        }
    }

    /**
     * 停止更新进度
     */
    protected void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(101);
        }
    }
    /**
     * 切换音频引擎
     */
    @Override
    public void toggleEngine() {
        // The superclass switch runs before any effect is built, so each effect attaches to the
        // session id read after it.
        super.toggleEngine();
        try {
            // Recreated if an earlier failure left it null, then reloaded from context on every
            // switch.
            if (effectConfig == null) effectConfig = new PresetStore();
            effectConfig.load(context);
        } catch (PresetException e) {
            // With no presets, the controllers built below receive null as their level provider.
            effectConfig = null;
            e.printStackTrace();
        }
        // Equalizer and bass boost are rebuilt on every switch, whatever the permission state.
        initEqualizer();
        initBassBoost();
        // only when record audio permission is granted
        if (PermissionChecker.checkSelfPermission(App.getInstance(), Manifest.permission.RECORD_AUDIO)
                == PermissionChecker.PERMISSION_GRANTED) {
            initVirtualizer();
            // The last song's visualizer is released before its successor is made.
            if (visualizer != null) visualizer.release();
            visualizer = null;
            try {
                // The field was cleared just above, so if construction fails the field stays null
                // rather than pointing at the released instance.
                visualizer = new Visualizer(getAudioSessionId());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 初始化均衡器
     */
    private void initEqualizer() {
        try {
            // The controller lasts across switches; only the Equalizer inside it is replaced,
            // created with priority 0 on the current audio session.
            if (equalizerController == null){
                equalizerController = new EqualizerController();
            }
            equalizerController.setEqualizer(new Equalizer(0, getAudioSessionId()));
            equalizerController.setLevelProvider(effectConfig);
            // Applies the saved equalizer switch, default off. Any NullPointerException,
            // UnsupportedOperationException or other RuntimeException in these steps is only
            // logged, which can leave the effect partly set up.
            setEqualizerEnabled(SettingsStore.getInstance().getBoolean(context, "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化重低音
     */
    private void initBassBoost() {
        try {
            if (bassBoostController == null) {
                bassBoostController = new BassBoostController();
            }
            // One lasting controller, with a new BassBoost at priority 0 on the current session
            // each time.
            bassBoostController.setBassBoost(new BassBoost(0, getAudioSessionId()));
            bassBoostController.setLevelProvider(effectConfig);

            setBassBoostEnabled(SettingsStore.getInstance().getBoolean(context, "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化虚拟环绕音
     */
    public void initVirtualizer(){
        // Follows the same pattern with a Virtualizer, but reads its switch through
        // App.getInstance() rather than context.
        try {
            if (virtualizerController == null) {
                virtualizerController = new VirtualizerController();
            }
            virtualizerController.setVirtualizer(new Virtualizer(0, getAudioSessionId()));
            virtualizerController.setLevelProvider(effectConfig);
            setVirtualizerEnabled(SettingsStore.getInstance().getBoolean(App.getInstance(), "_equalizer_switch_", false));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strength and enabled calls are ignored until initVirtualizer has created a controller.
     */
    public void setVirtualizerStrength(short value){
        if (virtualizerController != null) {
            virtualizerController.setStrength(value);
        }
    }

    public void setVirtualizerEnabled(boolean enabled){
        if (virtualizerController != null){
            virtualizerController.applyEnabledState(enabled);
        }
    }
    /**
     * 释放均衡器、重低音等音频效果
     */
    @Override
    public void releaseEngines() {
        // The equalizer and bass boost controllers are set to null, so the init methods create
        // fresh ones on the next toggleEngine.
        super.releaseEngines();
        // Each effect is released before its reference is dropped.
        if (equalizerController != null) {
            equalizerController.release();
            equalizerController = null;
        }
        if (bassBoostController != null) {
            bassBoostController.release();
            bassBoostController = null;
        }
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        // The virtualizer controller is released but kept, so the next initVirtualizer reuses it
        // with a new Virtualizer.
        if (virtualizerController != null) {
            virtualizerController.release();
        }
        // Releasing also empties the playlist and stops progress ticks, so a later playCurrent
        // finds no song until setPlaylist runs again.
        playlist.clear();
        // 停止更新进度条
        stopProgressUpdates();
    }

    public void setPlaylist(ArrayList<Music> playlist) {
        if (playlist == null) return;
        // Copies the given songs into the player's own list, so later changes to the argument do
        // not reach it. A null argument leaves the current list as it is. index is not reset here.
        if (this.playlist.size() > 0) this.playlist.clear();
        this.playlist.addAll(playlist);
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes what the player plays.
     */
    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    public String getStatus() {
        return status;
    }

    public Music getCurrentSong() {
        return currentSong;
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    /**
     * 获取均衡器
     */
    public Equalizer getEqualizer(){
        // Returns null until initEqualizer has created the controller, and again after
        // releaseEngines.
        if (equalizerController == null) return null;
        return equalizerController.getEqualizer();
    }

    /**
     * 开关均衡器
     */
    public void setEqualizerEnabled(boolean enabled){
        try{
            // There is no null check here. With no controller, the NullPointerException is caught
            // and logged, so the call has no effect.
            equalizerController.applyBandLevels(enabled);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动改变均衡器参数
     *
     * @param band 频段
     * @param level 电平
     */
    public void setBandLevel(short band, short level) {
        if (equalizerController != null) {
            equalizerController.setBandLevel(band, level);
        }
    }

    /**
     * 使用均衡器预设
     *
     * @param preset 预设位置
     */
    public void setPreset(short preset) {
        // The preset position passes straight to the controller and is ignored while no equalizer
        // exists.
        if (equalizerController != null) {
            equalizerController.usePreset(preset);
        }
    }

    /**
     * 开关重低音
     */
    public void setBassBoostEnabled(boolean enabled) throws NullPointerException, UnsupportedOperationException {
        // Ignored without a controller, despite the declared exceptions.
        if (bassBoostController != null) {
            bassBoostController.applyEnabledState(enabled);
        }
    }

    /**
     * 设置重低音大小
     * @param strength 强度
     */
    public void setBassBoostStrength(short strength){
        if (bassBoostController != null) {
            bassBoostController.setStrength(strength);
        }
    }

    public Visualizer getVisualizer() {
        return visualizer;
    }


    /**
     * Subclasses go through this method rather than writing status, so that listeners hear every
     * change.
     */
    protected void setStatus(String status) {
        this.status = status;
        // notify all listeners
        PlayerEventDispatcher.getInstance().notifyStatusChanged(this.status);
    }

    /*****************************接口*********************************************************/
    /**
     * 根据当前index播放
     */
    public void playCurrent(){
        // The engine is switched before the index is read. An empty list or a bad index therefore
        // still rebuilds the effects, and then only logs the exception.
        try {
            // 重新初始化音频引擎
            toggleEngine();
            currentSong = playlist.get(index);
            play(currentSong);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public void pause(){
        // Status and tick stop come only after pauseEngine returns; a NullPointerException from it
        // skips both.
        try {
            pauseEngine();
            setStatus("_music_player_status_paused_");
            stopProgressUpdates();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复播放
     */
    public void resume(){
        // Ticks restart only after startEngine succeeds and the status is playing.
        try{
            startEngine();
            setStatus("_music_player_status_playing_");
            startProgressUpdates();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stop(){
        // Stops the engine and sets the status but leaves progress ticks running; PlaylistPlayer's
        // override stops them.
        try {
            stopEngine();
            setStatus("_music_player_status_stopped_");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value passes unchanged to seekEngine, and any exception from it is logged and swallowed.
     */
    public void seekTo(int sec){
        try{
            seekEngine(sec);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 播放指定音乐
     * @param song 要播放的歌曲
     */
    public abstract void play(Music song);
}
