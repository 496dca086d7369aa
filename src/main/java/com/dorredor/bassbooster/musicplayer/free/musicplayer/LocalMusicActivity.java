/*
 * Runs the local music screen: a four-page pager for the music, artist, album and folder views,
 * and a row of TabViews that stays in step with it. It then loads the song list on an io thread
 * and passes it to the pages. onCreate binds the views, builds the tabs and the four fragments,
 * and only then starts the load. The four fragment fields are shared by setupTabs, the pager
 * adapter and dispatchSongs, so all of them refer to the same page instances. A successful load is
 * stored in AppConfig and given to each fragment's loadData with its category, then the loading
 * layout is hidden. A failed load shows the failure layout instead, and onDestroy disposes a load
 * that is still running.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.base.BaseActivity;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui.LocalMusicFragment;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.media.SongListMapper;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.view.TabView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity {

    /**
     * Bound in bindViews and used by setupTabs and the tab click listeners, so bindViews must run
     * first.
     */
    private ViewPager viewPager = null;

    /**
     * One fragment per page. Position and category must agree in restoredOrNew, getItem and
     * dispatchSongs: 0 is music, 1 artist, 2 album, 3 folder.
     */
    private LocalMusicFragment  musicFragment   = null,
                                artistFragment  = null,
                                albumFragment   = null,
                                folderFragment  = null;

    /**
     * Set in onSubscribe. It stays null if the load never subscribed, which is why onDestroy
     * checks it.
     */
    private Disposable loadDisposable = null;

    @Override
    public void bindViews() {
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.local_music_title);
        viewPager     = findViewById(R.id.viewPager);
        // loadingLayout and loadFailedLayout are not declared in this class, so they are fields it
        // inherits from BaseActivity.
        loadingLayout = findViewById(R.id.layoutLoading);
        loadFailedLayout  = findViewById(R.id.layoutLoadingFailed);
    }

    @Override
    public void setupViews() {

    }

    private void setupTabs() {


        // The fragments are created here rather than left to the pager, so dispatchSongs can reach
        // all four even before the pager has asked for them. getItem hands back these same
        // instances. After a re-creation the pager shows the ones the fragment manager restored,
        // so those are taken.
        musicFragment   = restoredOrNew(0, "music");
        artistFragment  = restoredOrNew(1, "artist");
        albumFragment   = restoredOrNew(2, "album");
        folderFragment  = restoredOrNew(3, "folder");

        // tab_1 to tab_4 match pager positions 0 to 3, as the click listeners and onPageSelected
        // below assume.
        final TabView tabMusic  = findViewById(R.id.tab_1);
        final TabView tabArtist = findViewById(R.id.tab_2);
        final TabView tabAlbum  = findViewById(R.id.tab_3);
        final TabView tabFolder = findViewById(R.id.tab_4);

        tabMusic.setTextViewText(getString(R.string.local_music_music));
        tabArtist.setTextViewText(getString(R.string.local_music_artist));
        tabAlbum.setTextViewText(getString(R.string.local_music_album));
        tabFolder.setTextViewText(getString(R.string.local_music_folder));
        // The first tab is marked here by hand, because the page listener is added after
        // setCurrentItem(0) and only updates the marks on later page changes.
        tabMusic.setSelectedStatus(true);
        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        // A limit of 4 covers the 3 other pages from any position, so no page's fragment is
        // destroyed while swiping and the loaded data stays in place.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Clears all four marks, then sets the one at position. A position outside 0 to 3
                // would leave no tab marked.
                if (tabMusic != null) {
                    tabMusic.setSelectedStatus(false);
                }
                if (tabArtist != null) {
                    tabArtist.setSelectedStatus(false);
                }
                if (tabAlbum != null) {
                    tabAlbum.setSelectedStatus(false);
                }
                if (tabFolder != null) {
                    tabFolder.setSelectedStatus(false);
                }
                switch (position) {
                    case 0: {
                        if (tabMusic != null) {
                            tabMusic.setSelectedStatus(true);
                        }
                    }
                    break;
                    case 1: {
                        if (tabArtist != null) {
                            tabArtist.setSelectedStatus(true);
                        }
                    }
                    break;
                    case 2: {
                        if (tabAlbum != null) {
                            tabAlbum.setSelectedStatus(true);
                        }
                    }
                    break;
                    case 3: {
                        if (tabFolder != null) {
                            tabFolder.setSelectedStatus(true);
                        }
                    }
                    break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // A click only moves the pager. The selected mark follows through onPageSelected, which
        // setCurrentItem fires when the page actually changes.
        tabMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tabArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        tabAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        tabFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });


    }

    // FragmentPagerAdapter keeps each page's fragment under the tag
    // "android:switcher:<pager id>:<position>".
    private LocalMusicFragment restoredOrNew(int position, String category) {
        // On a fresh start no fragment has this tag, so a new one is made with the category. After
        // a re-creation the restored fragment is cast to LocalMusicFragment.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return restored != null ? (LocalMusicFragment) restored : LocalMusicFragment.newInstance(category);
    }

    /**
     * Hands the pager the activity's own fragment fields. One is created and stored only if its
     * field is still null, so the pager and dispatchSongs see the same objects.
     */
    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                     return  musicFragment   == null ? (musicFragment    = LocalMusicFragment.newInstance("music"))   : musicFragment    ;
                case 1:
                     return  artistFragment  == null ? (artistFragment   = LocalMusicFragment.newInstance("artist"))  : artistFragment   ;
                case 2:
                     return  albumFragment   == null ? (albumFragment    = LocalMusicFragment.newInstance("album"))   : albumFragment    ;
                case 3:
                     return  folderFragment  == null ? (folderFragment   = LocalMusicFragment.newInstance("folder"))  : folderFragment   ;
            }
            // Any index outside 0 to 3 falls back to the music page.
            return  musicFragment   == null ? (musicFragment    = LocalMusicFragment.newInstance("music"))   : musicFragment    ;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getString(R.string.local_music_music);

                case 1:
                    return getString(R.string.local_music_artist);

                case 2:
                    return getString(R.string.local_music_album);

                case 3:
                    return getString(R.string.local_music_folder);

                // Titles follow the same position mapping as the tabs, with the music title as the
                // fallback.
                default:
                    return getString(R.string.local_music_music);
            }
        }

        @Override
        public int getCount() {

            // Must match the four tabs and the four fragment fields.
            return 4;
        }
    }

    // Loads the song list off the main thread and hands it to every tab.
    private void loadSongs() throws Exception {
        // Shows the loading layout before the load starts. The success path ends in hideAll and the
        // failure path in showLoadFailed.
        showLoading();
        // just(true) emits one item, which SongListMapper turns into the song list on an io
        // thread. The result is delivered on the main thread, so the fragments and views can be
        // touched. A mapper exception, or a null result (which RxJava 2's map rejects), ends in
        // onError.
        Observable.just(true).map(new SongListMapper()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Music>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can stop delivery once the screen is gone.
                loadDisposable = d;
            }

            @Override
            public void onNext(ArrayList<Music> value) {

                // Runs once, because the source emits a single item.
                handleSongs(value);
            }

            @Override
            public void onError(Throwable e) {

                showLoadFailed();
            }

            @Override
            public void onComplete() {
            }

            private void handleSongs(ArrayList<Music> value) {
                // A NullPointerException from storing or dispatching is printed and swallowed. If
                // it is thrown before hideAll, the loading layout is not hidden.
                try {
                    storeSongs(value);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void storeSongs(ArrayList<Music> songs) throws NullPointerException {

        // Stored before dispatching, so the shared copy is set even if a fragment's loadData
        // throws.
        AppConfig.getInstance().setSongs(songs);

        dispatchSongs(songs);

    }

    private void dispatchSongs(ArrayList<Music> songs) throws NullPointerException {

        // Every non-null fragment gets the same list along with its own category.
        if (musicFragment != null) {
            musicFragment.loadData("music", songs);
        }
        if (artistFragment != null) {
            artistFragment.loadData("artist", songs);
        }
        if (albumFragment != null) {
            albumFragment.loadData("album", songs);
        }
        if (folderFragment != null) {
            folderFragment.loadData("folder", songs);
        }

        // Reached only when no loadData call threw, as the last step of a successful load.
        hideAll();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views. setupTabs must also come before
        // loadSongs, so the fragment fields exist when the result arrives.
        setContentView(R.layout.activity_local_music);
        bindViews();
        setupViews();
        setupTabs();
        try {
            loadSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing cuts off the observer, so no onNext or onError reaches this activity
        // afterwards.
        super.onDestroy();
        // A load still running must not reach this screen's views and fragments after it is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

}
