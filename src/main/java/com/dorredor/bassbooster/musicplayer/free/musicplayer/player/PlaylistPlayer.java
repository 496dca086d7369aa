/*
 * The singleton player that steps through the inherited playlist according to the mode and plays
 * each song through play(Music). next and previous move index by mode, then playAtIndex clamps it
 * into range and plays. Player hooks drive the sequence: completion moves on, preparation sets the
 * status to playing and starts progress ticks, an error stops, and a missing file skips ahead.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.player;

import android.media.MediaPlayer;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;

import java.util.Random;

public class PlaylistPlayer extends AudioEffectsPlayer {
    private static PlaylistPlayer instance;

    private PlaylistPlayer(){}

    public static final PlaylistPlayer getInstance(){
        if (instance == null){
            synchronized (PlaylistPlayer.class){
                if (instance == null){
                    instance = new PlaylistPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * 下一首
     */
    public void next(){
        if (playlist.size() == 0) return;
        // Cycle steps by one, random picks any index in [0, size), and single keeps the index. Any
        // other mode string also leaves the index unchanged, so the current song replays.
        if (mode.equals("_music_player_mode_cycle_")){
            index++;
        } else if (mode.equals("_music_player_mode_single_")){
            // 单曲模式保持当前索引
        } else if (mode.equals("_music_player_mode_random_")){
            index = new Random().nextInt(playlist.size());
        }
        playAtIndex();
    }

    /**
     * 上一首
     */
    public void previous(){
        if (playlist.size() == 0) return;
        if (mode.equals("_music_player_mode_cycle_")) {
            index--;
        } else if (mode.equals("_music_player_mode_single_")){
            // 单曲模式保持当前索引
        } else if (mode.equals("_music_player_mode_random_")){
            index = new Random().nextInt(playlist.size());
        }
        playAtIndex();
    }

    /**
     * 播放列表中的指定位置的音乐
     * @param index 列表中的位置
     */
    public void setPosition(int index){
        this.index = index;
        playAtIndex();
    }

    /**
     * 播放指定音乐
     * @param song 要播放的歌曲
     * @throws NullPointerException
     */
    @Override
    public void play(Music song) throws NullPointerException {
        // Listeners hear of the new song before loading begins. A null song throws
        // NullPointerException at getUrl, after the engine has already been switched.
        PlayerEventDispatcher.getInstance().notifySongChanged(song);
        // stop update progress
        stopProgressUpdates();
        // init
        toggleEngine();
        setDataSource(song.getUrl());
    }

    /**
     * 根据数据集中的索引值播放歌曲
     */
    private void playAtIndex(){
        // Clamps rather than wraps: with three songs, next at index 2 gives 3, which is clamped
        // back to 2, so the last song plays again. previous at 0 gives -1, which is clamped to 0.
        if (index >= playlist.size()) index = playlist.size() - 1;
        if (index < 0) index = 0;
        if (playlist.size() == 0) return;
        currentSong = playlist.get(index);
        try {
            play(currentSong);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop(){
        // Progress ticks are stopped here because the inherited stop leaves them running.
        super.stop();
        // stop update progress
        stopProgressUpdates();
    }

    @Override
    void onError(MediaPlayer mp, int what, int extra) {
        stop();
    }

    @Override
    void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    void onPrepared(MediaPlayer mp) {
        try {
            setStatus("_music_player_status_playing_");
            // start update progress
            startProgressUpdates();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing files met in a row. Single mode and the clamped end of the list come back to the same
     * file, so past the list's size playback stops instead of skipping on without end.
     */
    private int missingInRow = 0;

    @Override
    void onFileNotFound() {
        // The count grows only while these calls nest inside next(), and it is cleared once next()
        // returns. With three songs, the fourth miss in a row makes 4 > 3 and stops playback.
        if (++missingInRow > playlist.size()) {
            missingInRow = 0;
            stop();
            return;
        }
        next();
        missingInRow = 0;
    }
}
