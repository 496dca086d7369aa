/*
 * Shows the songs of one folder. The folder name comes from the intent's "title" extra, and the
 * list comes from AppConfig's queue. The header text combines the name and the song count. A
 * RecyclerView lists the songs, and tapping one hands the whole list to PlaylistPlayer at that
 * position. The activity listens to PlayerEventDispatcher between onCreate and onDestroy and
 * refreshes the adapter's current song on each song change. The shared queue is cleared when the
 * activity really finishes.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand.ExpandAdapter;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand.OnExpandItemClickListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.CustomLinearLayoutManager;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;

import java.util.ArrayList;

public class LocalMusicFolderExpandActivity extends BaseActivity implements PlayerEventDispatcher.PlayerListener {

    /**
     * Taken as is from AppConfig's queue. It is null when readIntent leaves early.
     */
    private ArrayList<Music> songs = null;

    private ExpandAdapter    songAdapter = null;

    /**
     * Null when the intent has no "title" extra.
     */
    private String           folderName;
    private RecyclerView     recyclerView;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_folder_expand);
        // Paired with removeListener in onDestroy. It is registered before setupRecycler, which is
        // why onSongChanged checks songAdapter.
        PlayerEventDispatcher.getInstance().addListener(this);
        // Unlike the album screen, readIntent runs before bindViews here, because the header
        // text needs folderName and the song count.
        readIntent();
        bindViews();
        setupRecycler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerEventDispatcher.getInstance().removeListener(this);
        // Clears the shared list so the next expand screen does not see this folder. A
        // re-creation (rotation) keeps it for the new instance.
        if (!isChangingConfigurations()) {
            AppConfig.getInstance().setQueue(null);
        }
    }

    private void readIntent() {

        Intent intent = getIntent();

        if (intent == null) {
            onButtonBack(null);
            return;
        }

        if (!intent.hasExtra("title")) {
            onButtonBack(null);
            return;
        }

        folderName = intent.getStringExtra("title");

        // The songs come from the shared queue, not the intent, so the count shown depends on what
        // the queue holds now.
        songs = AppConfig.getInstance().getQueue();

    }

    @Override
    public void bindViews() {
        // The header passes folderName and the song count, in that order, to the format resource.
        // A null list counts as 0; for example, 12 songs gives the name and 12.
        super.bindViews();
        ((TextView) findViewById(R.id.common_head_title)).setText(String.format(getString(R.string.local_music_folder_expand_title), (folderName), (songs != null ? songs.size() : 0)));
        recyclerView    = findViewById(R.id.recyclerView);
    }


    private void setupRecycler() {

        // Built once from onCreate, with its click listener and layout manager. Any later call
        // would only swap the songs.
        if (songAdapter == null) {

            songAdapter = new ExpandAdapter(songs);
            songAdapter.setOnItemClickListener(new OnExpandItemClickListener() {
                @Override
                public void onItemClick(Music music, int position) {
                    // Plays the folder's full list starting at the tapped row's index.
                    PlaylistPlayer.getInstance().setPlaylist(songs);
                    PlaylistPlayer.getInstance().setPosition(position);
                }
            });
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(songAdapter);
        } else {
            songAdapter.setSongs(songs);
        }

    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onSongChanged(Music newSong) {
        // The adapter may still be null if a song change arrives before setupRecycler runs.
        if (songAdapter != null) {
            songAdapter.refreshCurrentSong();
        }
    }

    @Override
    public void onProgress(int progress, int duration) {

    }

}
