/*
 * Shows one album's songs. The album title comes from the intent's "title" extra, and the song
 * list comes from AppConfig's queue. A collapsing header shows the title and the first song's
 * cover, both rounded and blurred, and fades between the large header and the small title as it
 * collapses. A RecyclerView lists the songs. Tapping a song hands the whole list to PlaylistPlayer
 * at that position, and the floating button does the same at position 0. The activity listens to
 * PlayerEventDispatcher between onCreate and onDestroy, and on a song change it asks the adapter
 * to refresh its current song.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand.ExpandAdapter;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.local.expand.OnExpandItemClickListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppBarStateListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.CustomLinearLayoutManager;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.image.ImageLoader;

import java.util.ArrayList;

public class LocalMusicAlbumExpandActivity extends BaseActivity implements PlayerEventDispatcher.PlayerListener {

    /**
     * The list object AppConfig's queue returned; this class neither copies nor changes it. It is
     * null when readIntent leaves early.
     */
    private ArrayList<Music> songs = null;

    private ExpandAdapter songAdapter = null;

    private AppBarLayout        appBarLayout;
    private RelativeLayout      expandLayout;
    private TextView            titleView, headTitleView;
    private ImageView           coverImage, blurCoverImage;
    private RecyclerView        recyclerView;

    /**
     * Stays null when readIntent leaves early, so the title views then get null text.
     */
    private String              albumTitle;


    @Override
    public void bindViews() {
        super.bindViews();

        appBarLayout    = findViewById(R.id.appBarLayout);
        expandLayout    = findViewById(R.id.layoutExpand);
        coverImage      = findViewById(R.id.expandCover);
        blurCoverImage  = findViewById(R.id.expandBlurCover);
        titleView       = findViewById(R.id.expandTitle);
        headTitleView   = findViewById(R.id.common_head_title);

        recyclerView    = findViewById(R.id.recyclerView);

        // Plays the whole album from its first song, using the songs field as it is at click time.
        findViewById(R.id.floatingActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistPlayer.getInstance().setPlaylist(songs);
                PlaylistPlayer.getInstance().setPosition(0);
            }
        });

    }

    /**
     * Without an intent or a "title" extra, this leaves through onButtonBack, and songs stays
     * null. onCreate still runs setupViews and setupRecycler afterwards.
     */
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

        albumTitle = intent.getStringExtra("title");

        // The songs are not carried in the intent; they are read from the shared queue, which
        // onDestroy clears.
        songs = AppConfig.getInstance().getQueue();

    }

    @Override
    public void setupViews() {
        super.setupViews();
        try {
            // The titles are set before the cover lookups, so they still show when songs is null
            // (NullPointerException) or empty (IndexOutOfBoundsException). Both exceptions are
            // caught, leaving the covers unset.
            titleView.setText(albumTitle);
            headTitleView.setText(albumTitle);
            ImageLoader.loadRoundedImage(App.getInstance(), coverImage,     songs.get(0).getCover());
            ImageLoader.loadBlurImage   (App.getInstance(), blurCoverImage, songs.get(0).getCover());

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }

            @Override
            public void onOffsetChange(float percent) {
                if (expandLayout != null) {
                    // The sign of percent is dropped. For example, -0.25 gives the expanded layout
                    // alpha 0.75 and the small head title alpha 0.25; at 0 the header is fully
                    // shown and the head title hidden.
                    expandLayout.setAlpha(1.0f - Math.abs(percent));
                }
                if (headTitleView != null) {
                    headTitleView.setAlpha(Math.abs(percent));
                }
            }
        });
    }

    private void setupRecycler() {

        // The first call builds the adapter, its click listener and the layout manager. Later
        // calls would only swap in the songs. onCreate calls this once.
        if (songAdapter == null) {

            songAdapter = new ExpandAdapter(songs);
            songAdapter.setOnItemClickListener(new OnExpandItemClickListener() {
                @Override
                public void onItemClick(Music music, int position) {
                    // Passes the full album list and the tapped row's index, so playback continues
                    // through the rest of the album.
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_album_expand);
        // Paired with removeListener in onDestroy. The listener is registered before setupRecycler
        // runs, which is why onSongChanged checks songAdapter.
        PlayerEventDispatcher.getInstance().addListener(this);
        // Views must be bound before setupViews uses them, and readIntent must run before
        // setupViews, which needs albumTitle and songs.
        bindViews();
        readIntent();
        setupViews();
        setupRecycler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerEventDispatcher.getInstance().removeListener(this);
        // Clears the shared list so the next expand screen does not pick up this album. A
        // re-creation (rotation) keeps it for the new instance.
        if (!isChangingConfigurations()) {
            AppConfig.getInstance().setQueue(null);
        }
    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onSongChanged(Music newSong) {
        // The adapter may not exist yet, since this listener is added before setupRecycler builds
        // it.
        if (songAdapter != null) {
            songAdapter.refreshCurrentSong();
        }
    }

    @Override
    public void onProgress(int progress, int duration) {

    }
}
