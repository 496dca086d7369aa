/*
 * Searches songs in the local library, or online through a search API, using the keyword typed in
 * the search box. Local search runs a SearchTask on the thread pool. Its callbacks copy the
 * matching songs and singer groups into fields on the UI thread, and showResults builds or
 * refreshes one adapter per list, in views inflated from a stub on first use. Online mode, entered
 * through onSearchOnline, URL-encodes the keyword, calls SearchApi and parses the response into
 * the list shown by OnlineSearchAdapter. Tapping a result passes a list and position to the shared
 * playlist player. Player song-change events let the visible local list mark the song now playing.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search.OnSearchItemClickListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search.OnSongActionListener;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search.OnlineSearchAdapter;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.adapter.search.SearchAdapter;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.application.App;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.cache.DownloadManager;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlayerEventDispatcher;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.CustomLinearLayoutManager;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.StringUtils;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api.SearchApi;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api.SongJsonParser;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.ResponseCallback;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search.SearchCallback;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search.SearchTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements PlayerEventDispatcher.PlayerListener {

    private EditText searchEditText;
    private ViewStub localStub;
    private ViewStub onlineStub;
    /**
     * Guards initLocalViews so the local stub is inflated only once; a ViewStub can be inflated a
     * single time only.
     */
    private boolean localViewsInflated = false;

    private LinearLayout localSearchLayout;
    private RecyclerView localMusicRecyclerView,localSingerRecyclerView;
    private ImageView localMusicToggle,localSingerToggle;
    /**
     * Both lists start expanded. Each toggle tap flips its flag and passes it to the matching
     * adapter.
     */
    private boolean localMusicExpanded = true,localSingerExpanded = true;


    private RecyclerView onlineRecyclerView;

    /**
     * Nothing in this class clears this flag. After onSearchOnline sets it, every later keyboard
     * search goes online for the rest of the activity.
     */
    private boolean onlineSearchMode = false;
    private SearchTask searchTask = null;

    /**
     * These same collection objects are passed to the adapters and the player, so they are cleared
     * and refilled rather than reassigned.
     */
    private ArrayList<Music> localSongs = new ArrayList<>();
    private Map<String, ArrayList<Music>> localSingerGroups = new HashMap<>();

    private ArrayList<Music> onlineSongs = new ArrayList<>();

    private SearchAdapter localMusicAdapter = null;
    private SearchAdapter localSingerAdapter = null;
    private OnlineSearchAdapter onlineAdapter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        PlayerEventDispatcher.getInstance().addListener(this);
        // These two calls do view binding and listener setup, and the order matters: setupViews
        // uses searchEditText, which bindViews binds.
        bindViews();
        setupViews();

    }

    @Override
    protected void onDestroy() {
        // Clears the result collections and drops the local adapters before the base class is
        // destroyed. The player listener is removed and any pending search task is cancelled last.
        localSongs.clear();
        localSingerGroups.clear();
        onlineSongs.clear();
        localMusicAdapter = null;
        localSingerAdapter = null;
        super.onDestroy();
        PlayerEventDispatcher.getInstance().removeListener(this);
        cancelSearchTask();
    }

    @Override
    public void bindViews() {
        super.bindViews();
        searchEditText = findViewById(R.id.editText);
        localStub = findViewById(R.id.view_stub_local);
        onlineStub = findViewById(R.id.view_stub_online);

        // loadingLayout and loadFailedLayout are not declared here, so they are fields of
        // BaseActivity.
        loadingLayout = findViewById(R.id.layoutLoading);
        loadFailedLayout   = findViewById(R.id.layoutLoadingFailed);
        localSearchLayout = findViewById(R.id.layoutLocalSearch);

    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The online-search hint is made visible only when the app config enables online search.
        // Otherwise it keeps its layout visibility.
        if (AppConfig.getInstance().isOnlineSearchEnabled()) {
            findViewById(R.id.onlineSearchTipTxt).setVisibility(View.VISIBLE);
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these five IME actions starts a search, and returning true consumes it.
                // Other actions return false and get the keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND) {

                    // The keyword is lowercased and trimmed, so "  Rock " becomes "rock". Text of
                    // spaces only becomes empty, and the action is consumed without a search.
                    final String keyword = searchEditText.getText().toString().toLowerCase().trim();

                    if (keyword.length() == 0) {
                        return true;
                    }

                    if (onlineSearchMode) {
                        searchOnline(keyword);
                    }
                    else {
                        searchLocal(keyword);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    public void onClearSearchTxt(View view) {
        searchEditText.setText("");
    }

    public void onSearchOnline(View view) {
        onlineSearchMode = true;
        inflateOnlineViews();
        // The online views are inflated before the local layout is hidden, so the recycler view
        // exists when results arrive.
        localSearchLayout.setVisibility(View.GONE);

        try {
            // Unlike the keyboard path, this uses the raw text without lowercasing or trimming.
            // Empty text still switches to online mode and only skips the search.
            final String keyword = searchEditText.getText().toString();
            if (StringUtils.isEmpty(keyword)) {
                return;
            }
            searchOnline(keyword);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    private void initLocalViews() {
        if (localViewsInflated) {
            return;
        }
        localViewsInflated = true;
        localStub.inflate();
        localMusicRecyclerView = findViewById(R.id.local_music_recyclerView);
        localSingerRecyclerView = findViewById(R.id.local_singer_recyclerView);
        localMusicToggle = findViewById(R.id.localMusicListAction);
        localSingerToggle = findViewById(R.id.localSingerListAction);

        localMusicToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localMusicExpanded = !localMusicExpanded;
                updateToggle(localMusicAdapter,localMusicToggle,localMusicExpanded);
            }
        });

        localSingerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localSingerExpanded = !localSingerExpanded;
                updateToggle(localSingerAdapter,localSingerToggle,localSingerExpanded);
            }
        });
    }

    /**
     * The adapter exists only after the first result of its kind has been shown. Because the
     * caller flips the flag before this check, a tap with no adapter still changes the flag. The
     * flag goes straight to setLimited, and the icon switches between the expand and collapse
     * images.
     */
    private void updateToggle(SearchAdapter adapter, ImageView toggle, boolean expanded) {
        if (adapter == null || toggle == null) {
            return;
        }
        adapter.setLimited(expanded);
        toggle.setImageResource(expanded ? R.mipmap.icon_search_expand: R.mipmap.icon_search_collapse);
    }


    private void inflateOnlineViews() {
        // The online recycler view doubles as the inflated marker, so the online stub is inflated
        // only on the first switch to online mode.
        if (onlineRecyclerView != null) {
            return;
        }
        onlineStub.inflate();
        onlineRecyclerView = findViewById(R.id.online_recyclerView);
    }

    private void searchLocal(String keyword) {
        // Shows the loading state, cancels any previous task so only one is tracked, and makes
        // sure the local views exist before the callbacks use them.
        showLoading();

        cancelSearchTask();

        initLocalViews();

        searchTask = new SearchTask(new SearchCallback() {
            @Override
            public void onSongs(final ArrayList<Music> songs) {
                // Callbacks are posted to the UI thread because they touch views and adapters.
                // Songs and singer groups arrive in separate callbacks, and each calls showResults
                // with its own type.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            localSongs.clear();
                            localSongs.addAll(songs);
                            showResults(1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onGroupedSongs(final Map<String, ArrayList<Music>> songs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            localSingerGroups.clear();
                            localSingerGroups.putAll(songs);
                            showResults(2);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on the
        // default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    private void cancelSearchTask() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * Type 1 is the song list and type 2 the singer groups; any other value only runs hideAll. The
     * first call of each type creates its adapter and sets up its recycler view. Later calls pass
     * the current song and both collections to setData.
     */
    private void showResults(int type) throws Exception {
        hideAll();

        if (type == 1) {
            if (localMusicAdapter == null) {
                localMusicAdapter = new SearchAdapter(localSongs, true);
                localMusicAdapter.setClickListener(new OnSearchItemClickListener() {
                    @Override
                    public void onSearchItemClick(int type,int position, Music song, ArrayList<Music> songs, String key) {
                        // The whole local result list becomes the playlist, and the adapter's
                        // position is used as the index into it. The adapter is then told which
                        // song the player now reports as current.
                        PlaylistPlayer.getInstance().setPlaylist(localSongs);
                        PlaylistPlayer.getInstance().setPosition(position);
                        localMusicAdapter.setCurrentSong(PlaylistPlayer.getInstance().getCurrentSong());
                    }
                });

                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);

                localMusicRecyclerView.setLayoutManager(layoutManager);
                // Fixed size is off because the number of results changes from one search to the
                // next.
                localMusicRecyclerView.setHasFixedSize(false);
                localMusicRecyclerView.setNestedScrollingEnabled(false);
                localMusicRecyclerView.setAdapter(localMusicAdapter);
            } else {
                localMusicAdapter.setData(PlaylistPlayer.getInstance().getCurrentSong(),localSongs,localSingerGroups,type);
            }
        } else if (type == 2) {
            if (localSingerAdapter == null) {
                localSingerAdapter = new SearchAdapter(localSingerGroups, true);
                localSingerAdapter.setClickListener(new OnSearchItemClickListener() {
                    @Override
                    public void onSearchItemClick(int type,int position, Music song, ArrayList<Music> songs, String key) {
                        // A singer tap stores that group's songs as the app-wide queue. It then
                        // opens the album-expand screen, titled with the group's key.
                        AppConfig.getInstance().setQueue(songs);
                        Intent intent = new Intent(SearchActivity.this, LocalMusicAlbumExpandActivity.class);
                        intent.putExtra("title",key);
                        startActivity(intent);
                        overridePendingTransition(R.anim.open_enter,R.anim.open_exit);
                    }
                });

                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);

                localSingerRecyclerView.setLayoutManager(layoutManager);
                localSingerRecyclerView.setHasFixedSize(false);
                localSingerRecyclerView.setNestedScrollingEnabled(false);
                localSingerRecyclerView.setAdapter(localSingerAdapter);
            } else {
                localSingerAdapter.setData(PlaylistPlayer.getInstance().getCurrentSong(),localSongs,localSingerGroups,type);
            }
        }

    }


    private void searchOnline(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        showLoading();
        try {
            // The keyword is URL-encoded as UTF-8 before it goes into the parameters, so "a b"
            // becomes "a+b".
            String searchKey = URLEncoder.encode(keyword,"utf-8");
            Map<String, String> parameters = new HashMap<>();
            parameters.put("search", searchKey);
            SearchApi.search(parameters, new ResponseCallback() {
                @Override
                public void onSuccess(final String body) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Parsing runs on the UI thread. If parseSongs throws, onlineSongs
                                // is not cleared and the previous results stay, and any exception
                                // here shows the no-result toast.
                                ArrayList<Music> songs = SongJsonParser.parseSongs(body);
                                onlineSongs.clear();
                                onlineSongs.addAll(songs);
                                showOnlineResults(onlineSongs);
                            } catch (Exception exception) {
                                showToast(R.string.search_no_result);
                                exception.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A network failure shows the failed state and the no-result toast.
                            showLoadFailed();
                            showToast(R.string.search_no_result);
                        }
                    });
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showOnlineResults(ArrayList<Music> songs) {
        hideAll();

        try {
            // The first result creates the adapter and sets up the recycler view, and later
            // results go through setSongs. Both receive the onlineSongs field itself.
            if (onlineAdapter == null) {
                onlineAdapter = new OnlineSearchAdapter(songs);
                onlineAdapter.setOnSongActionListener(new OnSongActionListener() {
                    @Override
                    public void onSongPlay(int position, Music song, ArrayList<Music> songs) {
                        // The list the adapter passes becomes the playlist, and its position is
                        // the starting index.
                        PlaylistPlayer.getInstance().setPlaylist(songs);
                        PlaylistPlayer.getInstance().setPosition(position);
                        onlineAdapter.setCurrentSong(PlaylistPlayer.getInstance().getCurrentSong());
                    }

                    @Override
                    public void onSongDownload(int position, Music song, ArrayList<Music> songs) {
                        // Songs already downloaded are skipped. Otherwise a download record is
                        // inserted and the row is redrawn so it can show the new state.
                        if (song.isDownloaded()) {
                            return;
                        }
                        DownloadManager.getInstance().insertDownload(App.getInstance(), song, "1");
                        onlineAdapter.notifyItemChanged(position);
                    }
                });
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
                onlineRecyclerView.setLayoutManager(layoutManager);
                onlineRecyclerView.setAdapter(onlineAdapter);
            } else {
                onlineAdapter.setSongs(songs);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onProgress(int progress, int max) {

    }

    @Override
    public void onSongChanged(Music song) {
        // The playing mark is updated only while the local layout is visible and its adapter
        // exists. Online results and the singer list do not follow song changes.
        if (localSearchLayout != null && localSearchLayout.getVisibility() == View.VISIBLE
                && localViewsInflated
                && localSongs != null && localMusicAdapter != null) {
            localMusicAdapter.setCurrentSong(PlaylistPlayer.getInstance().getCurrentSong());
        }
    }
}
