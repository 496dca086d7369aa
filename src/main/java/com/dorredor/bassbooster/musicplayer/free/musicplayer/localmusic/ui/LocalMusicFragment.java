/*
 * Shows the songs of one local-music category in a RecyclerView: "music" as a flat, playable song
 * list, and any other category as groups built by MusicGrouper off the main thread. The category
 * comes from the fragment arguments set by newInstance and read in onCreate. Callers push songs
 * through loadData, which may run before the view exists; the list is then kept in musicList and
 * replayed from onViewCreated. The adapter is built on the first display, updated in place
 * afterwards and dropped in onDestroyView, where the player listener added for "music" is also
 * removed.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalMusicAlbumExpandActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalMusicFolderExpandActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic.GroupClickListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic.ItemClickListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.localmusic.LocalMusicAdapter;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseFragment;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.CustomLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

public class LocalMusicFragment extends BaseFragment implements PlayerEventDispatcher.PlayerListener {

    /**
     * Inflated in onCreateView; initData reads recyclerView and nativeContainer from it, so it
     * must exist before onViewCreated runs.
     */
    protected View rootView;

    private RecyclerView recyclerView;
    private String category = null;
    private LocalMusicAdapter adapter = null;
    /**
     * Newest songs given to loadData; the row click and the header click both play this field, so
     * they see the latest list.
     */
    private ArrayList<Music> musicList = null;
    private FrameLayout nativeContainer;

    /**
     * The "argument" key must match the one onCreate reads, e.g. newInstance("album") gives a
     * fragment whose category is "album".
     */
    public static LocalMusicFragment newInstance(String category) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argument", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The category from the arguments wins, since only a null category is replaced. For categories
     * other than "music" the songs are only stored; the grouping reads its songs from AppConfig.
     */
    public void loadData(String category, ArrayList<Music> songs) throws NullPointerException {
        if (this.category == null)
            this.category = category;
        // Songs that arrive before the view exists are shown from onViewCreated.
        musicList = songs;
        if (recyclerView == null)
            return;

        if (this.category.equals("music"))
            showMusicList(songs);
        else
            loadGroupedData();
    }

    /**
     * Null songs leave the list as it is. The first call builds the adapter and wires the
     * RecyclerView; later calls hand the new list to that adapter.
     */
    private void showMusicList(final ArrayList<Music> songs) throws NullPointerException {
        if (songs == null)
            return;
        musicList = songs;
        if (adapter == null) {
            adapter = new LocalMusicAdapter("music", songs);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onSongClick(Music song, int position) {
                    // Reads the field, not songs, so a tap after a later update plays the shown
                    // list from the tapped row.
                    PlaylistPlayer.getInstance().setPlaylist(musicList);
                    PlaylistPlayer.getInstance().setPosition(position);
                }
            });
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSongs(songs);
        }
    }

    /**
     * Called from loadGroupedData on the main thread with MusicGrouper's map. A group tap copies
     * its songs into AppConfig's queue and starts LocalMusicFolderExpandActivity for folders or
     * LocalMusicAlbumExpandActivity for artists and albums, with only the title as an extra; other
     * group types do nothing.
     */
    public void showGroupedList(Map<String, ArrayList<Music>> group) throws Exception {
        if (adapter == null) {
            adapter = new LocalMusicAdapter(category, group);
            adapter.setGroupClickListener(new GroupClickListener() {
                @Override
                public void onGroupClick(String type, String title, ArrayList<Music> songs) {
                    if (type.equals("folder")) {
                        AppConfig.getInstance().setQueue(songs);
                        Intent i = new Intent(getContext(), LocalMusicFolderExpandActivity.class);
                        i.putExtra("title", title);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);

                    } else if (type.equals("artist") || type.equals("album")) {
                        AppConfig.getInstance().setQueue(songs);
                        Intent i = new Intent(getContext(), LocalMusicAlbumExpandActivity.class);
                        i.putExtra("title", title);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    }
                }
            });
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            CustomLinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setGroups(group);
        }
    }

    private void loadGroupedData() {
        // Grouping runs on the io scheduler and the result arrives on the main thread, which
        // showGroupedList needs because it touches the RecyclerView; its exceptions are logged,
        // not passed on.
        Observable.just(category)
                .map(new MusicGrouper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver() {
                    @Override
                    public void onMapLoaded(Map<String, ArrayList<Music>> map) {
                        try {
                            showGroupedList(map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getString("argument");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the "music" layout listens to the player, so onSongChanged can refresh its adapter.
        if (category.equals("music")) {
            rootView = inflater.inflate(R.layout.fragment_local_music_music, container, false);
            PlayerEventDispatcher.getInstance().addListener(this);
        } else {
            rootView = inflater.inflate(R.layout.fragment_local_music_common, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first: initViews and the replayed loadData use recyclerView and
        // nativeContainer.
        initData();
        if (category.equals("music")) {
            initViews();
        }
        // Replays songs that loadData stored while recyclerView was still null.
        if (musicList != null)
            loadData(category, musicList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // adapter is null when no data was ever shown; the catch keeps teardown going. Clearing it
        // makes the next view build a fresh adapter for its new RecyclerView.
        try {
            adapter.setGroupClickListener(null);
            adapter.setItemClickListener(null);
            adapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // nativeContainer is null when the layout had no view with that id; the failure is logged
        // and teardown continues.
        try {
            nativeContainer.removeAllViews();
            nativeContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void initData() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        nativeContainer = rootView.findViewById(R.id.native_container);
    }

    @Override
    protected void initViews() {
        // Plays musicList from its first song. musicList stays null until loadData has run
        // once.
        rootView.findViewById(R.id.layout_player_header_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaylistPlayer.getInstance().setPlaylist(musicList);
                PlaylistPlayer.getInstance().setPosition(0);
            }
        });

        attachNativeAd(nativeContainer);
    }

    /**
     * A view can have only one parent and addView throws otherwise, so the returned view's old
     * parent is emptied first; it then becomes the only child of container. A null result leaves
     * container untouched.
     */
    private void attachNativeAd(ViewGroup container){
        View ad = com.android.client.b.a("native", null);
        if (null != ad) {
            if (null != ad.getParent()) {
                ViewGroup parent = (ViewGroup) ad.getParent();
                parent.removeAllViews();
            }
            container.removeAllViews();
            container.addView(ad);
        }
    }

    @Override
    public void onSongChanged(Music music) {
        // Player events can arrive before any data is shown, while adapter is still null.
        if (adapter != null)
            adapter.refreshCurrentSong();
    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onProgress(int position, int duration) {

    }
}
