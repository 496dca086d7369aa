/*
 * Tests the local library on six MediaStoreStandIn rows set up before each test. It covers the
 * scan the splash starts, the local music screen's four tab lists, playing from them, and the
 * album and folder screens opened from a group row. The static helpers do the reading: list finds
 * a tab's RecyclerView by its fragment argument, texts flattens a row into one "|"-joined string,
 * and row, rows and titleColor build on it. LocalSearchTest reuses these helpers, so their output
 * format is shared.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui.LocalMusicFragment;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.localmusic.ui.MusicGrouper;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.PlaylistPlayer;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.service.MusicPlayerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.service.LocalScannerService;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local library: the scan, the local music screen and the album and folder screens, on
 * MediaStore rows for files on the test's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class LocalLibraryTest {

    // The highlight colour of the current song's title, compared with titleColor after a tap; the
    // other rows stay white.
    static final int CYAN = Color.parseColor("#00ffff");

    // Runs before each test. The add arguments are id, title, singer, album, album number,
    // relative path, duration in ms and whether the file exists. The row with false is the one the
    // scan must drop, and the 60 000 ms clip is the one the screens' length filter must drop.
    // cover(1) gives album number 1 a cover.
    @Before
    public void library() throws Exception {
        AppConfig.getInstance().reset();
        MediaStoreStandIn.install();
        MediaStoreStandIn.add("1", "Alpha Song", "Ann", "First Album", 1, "Music/Rock/alpha.mp3", 200000, true);
        MediaStoreStandIn.add("2", "Beta Song", "<unknown>", "First Album", 1, "Music/Rock/beta.mp3", 180000, true);
        MediaStoreStandIn.add("3", "Gamma", "Ann", "Second Album", 2, "Music/Pop/gamma.mp3", 120000, true);
        MediaStoreStandIn.add("4", "Short Clip", "Ann", "Second Album", 2, "Music/Pop/short.mp3", 60000, true);
        MediaStoreStandIn.add("5", "", "Bob", "Second Album", 2, "Music/Pop/blank.mp3", 90000, true);
        MediaStoreStandIn.add("6", "Gone Song", "Bob", "Second Album", 2, "Music/Pop/gone.mp3", 90000, false);
        MediaStoreStandIn.cover(1);
        playerReady();
    }

    /**
     * The player service as MainActivity starts it, and media info for every source played.
     */
    static void playerReady() {
        // Only onCreate runs; no start command is sent to the service.
        Robolectric.buildService(MusicPlayerService.class).create();
        // Every data source reports 200 000 ms and no preparation delay, so a MediaPlayer given
        // any song path prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(200000, 0);
            }
        });
    }

    @Test
    public void splashScanStoresTheSongsWhoseFilesExist() throws Exception {
        // Robolectric records the service the splash starts but does not run it, so the intent is
        // only checked here and scan runs the service by hand.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalScannerService.class.getName(), scan.getComponent().getClassName());
        scan();
        // gone.mp3 is skipped; blank and <unknown> names read Unknown; no length filter here.
        List<String> songs = new ArrayList<>();
        // The expected order is neither insertion order nor the order of the shown titles: the
        // blank-titled row, added fifth and shown as Unknown, comes first.
        for (Music song : AppConfig.getInstance().getSongs()) {
            // Only the two First Album songs end in covers/1.png, the cover registered in library.
            songs.add(song.getTitle() + "|" + song.getSinger() + "|" + song.getAlbum()
                    + "|" + song.getCover().endsWith("covers/1.png"));
        }
        assertEquals(Arrays.asList("Unknown|Bob|Second Album|false", "Alpha Song|Ann|First Album|true",
                "Beta Song|Unknown|First Album|true", "Gamma|Ann|Second Album|false",
                "Short Clip|Ann|Second Album|false"), songs);
    }

    @Test
    public void localMusicScreenListsPlaysAndOpensGroups() throws Exception {
        LocalMusicActivity activity = openLocalMusic();
        // Songs longer than a minute (Short Clip's 60 s is not), in title order.
        assertEquals(Arrays.asList("Unknown|Bob", "Alpha Song|Ann", "Beta Song|Unknown", "Gamma|Ann"),
                rows(list(activity, "music")));
        // The loading layout is gone once the lists are filled.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoading).getVisibility());
        // Group counts come after the same filters. Second Album has four rows but counts 2,
        // because the missing file and the 60 s clip are left out. The "<unknown>" singer is
        // grouped as Unknown.
        assertEquals("[Ann|2 songs, Bob|1 songs, Unknown|1 songs]", sorted(rows(list(activity, "artist"))));
        assertEquals("[First Album|2 songs, Second Album|2 songs]", sorted(rows(list(activity, "album"))));
        // Folders are named by the song's parent directory, Rock and Pop here.
        assertEquals("[Pop|2 songs, Rock|2 songs]", sorted(rows(list(activity, "folder"))));

        assertEquals(0, selectedTab(activity));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // A fake drag of 300 px to the left moves the pager one page on, and the tab strip follows
        // it. Clicking the fourth tab then jumps straight to page 3.
        pager.beginFakeDrag();
        pager.fakeDragBy(-300);
        pager.endFakeDrag();
        assertEquals(1, selectedTab(activity));
        activity.findViewById(R.id.tab_4).performClick();
        assertEquals(3, selectedTab(activity));

        // Tapping a row plays that row's song and recolours its title as the current one.
        row(list(activity, "music"), "Beta Song").performClick();
        assertPlaying("Beta Song");
        assertEquals(CYAN, titleColor(row(list(activity, "music"), "Beta Song")));
        // The header action starts from the list's first row, the blank-titled song, not from the
        // current one.
        activity.findViewById(R.id.layout_player_header_action).performClick();
        assertPlaying("Unknown");

        // The group's songs go to the screen through AppConfig's queue, its name as the title.
        String album = LocalMusicAlbumExpandActivity.class.getName();
        assertEquals(album + " First Album [Alpha Song, Beta Song]", opened(openGroup(activity, "album", "First Album")));
        assertEquals(LocalMusicFolderExpandActivity.class.getName() + " Pop [Unknown, Gamma]",
                opened(openGroup(activity, "folder", "Pop")));

        // A reloaded list: a tap plays the tapped row's song
        ArrayList<Music> reloaded = new ArrayList<>(AppConfig.getInstance().getSongs());
        // Reversed so the rows' positions differ from the first load; the tap must follow the list
        // now shown, or it would play another song.
        Collections.reverse(reloaded);
        ((LocalMusicFragment) PlayerTestSupport.field(activity, "musicFragment")).loadData("music", reloaded);
        Backend.idle();
        row(list(activity, "music"), "Gamma").performClick();
        assertPlaying("Gamma");
    }

    @Test
    public void rotatedScreensKeepTheirSongs() throws Exception {
        // recreate rebuilds the activity as a configuration change would, so filled waits again
        // for the new fragments' lists before they are read.
        ActivityController<LocalMusicActivity> controller = Robolectric.buildActivity(LocalMusicActivity.class).setup();
        filled(controller.get());
        LocalMusicActivity library = filled(controller.recreate().get());
        assertEquals("[Pop|2 songs, Rock|2 songs]", sorted(rows(list(library, "folder"))));

        Intent intent = openGroup(library, "album", "First Album");
        // The expand screen is recreated before it is read, so its songs must survive the rebuild,
        // not only the first creation.
        Activity album = Robolectric.buildActivity(LocalMusicAlbumExpandActivity.class, intent).setup().recreate().get();
        Backend.idle();
        assertEquals(Arrays.asList("Alpha Song|Ann", "Beta Song|Unknown"), rows((RecyclerView) album.findViewById(R.id.recyclerView)));
        album.findViewById(R.id.floatingActionButton).performClick();
        assertPlaying("Alpha Song");

        intent = openGroup(library, "folder", "Pop");
        Activity folder = Robolectric.buildActivity(LocalMusicFolderExpandActivity.class, intent).setup().recreate().get();
        // The folder screen's title is the folder name with its counted songs in brackets.
        assertEquals("Pop (2)", ((TextView) folder.findViewById(R.id.common_head_title)).getText().toString());
    }

    @Test
    public void albumAndFolderScreensShowAndPlayTheirSongs() throws Exception {
        LocalMusicActivity library = openLocalMusic();
        Intent intent = openGroup(library, "album", "First Album");
        final LocalMusicAlbumExpandActivity album =
                Robolectric.buildActivity(LocalMusicAlbumExpandActivity.class, intent).setup().get();
        assertEquals("First Album", ((TextView) album.findViewById(R.id.expandTitle)).getText().toString());
        // Glide puts the loaded covers in place: the blurred one, and the plain one after the
        // placeholder (cross-fade).
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because Glide loads asynchronously; the check passes only once both image
                // views hold loaded images.
                Drawable cover = ((ImageView) album.findViewById(R.id.expandCover)).getDrawable();
                return ((ImageView) album.findViewById(R.id.expandBlurCover)).getDrawable() instanceof GlideDrawable
                        && cover instanceof TransitionDrawable
                        && ((TransitionDrawable) cover).getDrawable(1) instanceof GlideDrawable;
            }
        });
        RecyclerView songs = album.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Alpha Song|Ann", "Beta Song|Unknown"), rows(songs));
        row(songs, "Beta Song").performClick();
        assertPlaying("Beta Song");
        assertEquals(CYAN, titleColor(row(songs, "Beta Song")));
        album.findViewById(R.id.floatingActionButton).performClick();
        assertPlaying("Alpha Song");
        assertEquals(CYAN, titleColor(row(songs, "Alpha Song")));
        // Only the current song is cyan, so the earlier pick goes back to white.
        assertEquals(Color.WHITE, titleColor(row(songs, "Beta Song")));

        intent = openGroup(library, "folder", "Pop");
        Activity folder = Robolectric.buildActivity(LocalMusicFolderExpandActivity.class, intent).setup().get();
        assertEquals("Pop (2)", ((TextView) folder.findViewById(R.id.common_head_title)).getText().toString());
        songs = folder.findViewById(R.id.recyclerView);
        // The Pop folder shows two of its four rows, since the missing file and the 60 s clip are
        // dropped here too.
        assertEquals(Arrays.asList("Unknown|Bob", "Gamma|Ann"), rows(songs));
        row(songs, "Gamma").performClick();
        assertPlaying("Gamma");
    }

    @Test
    public void grouperGroupsFoldersByNameAndGivesNullForNoSongs() throws Exception {
        // Songs are built by hand instead of scanned. The folder key is only the parent
        // directory's name, so /a/Music and /b/Music merge into one group of 2. "music" is not a
        // grouping category and gives null, and an empty library gives null rather than an empty
        // map.
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(new Music("1", "A", "Ann", "/a/Music/a.mp3", "X", ""));
        songs.add(new Music("2", "B", "Ann", "/b/Music/b.mp3", "X", ""));
        songs.add(new Music("3", "C", "Bob", "/b/Other/c.mp3", "Y", ""));
        AppConfig.getInstance().setSongs(songs);
        MusicGrouper grouper = new MusicGrouper();
        assertEquals(2, grouper.groupByCategory("folder").get("Music").size());
        assertEquals(2, grouper.groupByCategory("artist").size());
        assertNull(grouper.groupByCategory("music"));
        AppConfig.getInstance().setSongs(new ArrayList<Music>());
        assertNull(grouper.groupByCategory("album"));
    }

    /** Runs the scanner service the splash starts and waits for its songs. */
    static void scan() throws Exception {
        // startCommand with flags 0 and start id 1 runs the scan the splash would have started.
        // The poll takes AppConfig's song list becoming non-null as the end of the scan.
        Robolectric.buildService(LocalScannerService.class).create().startCommand(0, 1);
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.getInstance().getSongs() != null;
            }
        });
    }

    static LocalMusicActivity openLocalMusic() throws Exception {
        return filled(Robolectric.buildActivity(LocalMusicActivity.class).setup().get());
    }

    /** Waits until the screen's tabs show their songs. */
    static LocalMusicActivity filled(final LocalMusicActivity activity) throws Exception {
        // Only the folder and music lists are waited for, and each needs at least one laid-out
        // row. The same activity is returned for chaining.
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity, "folder").getChildCount() > 0 && list(activity, "music").getChildCount() > 0;
            }
        });
        return activity;
    }

    // Returns the intent the row's click started, or null when the click starts no activity.
    static Intent openGroup(LocalMusicActivity activity, String category, String name) {
        row(list(activity, category), name).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    // Matches each fragment's "argument" string against the category and gives null if none
    // matches. A fragment without arguments would throw NullPointerException here.
    static RecyclerView list(LocalMusicActivity activity, String category) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (category.equals(fragment.getArguments().getString("argument"))) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    // Each tab's second child is its indicator, and the selected tab is the one whose indicator is
    // visible. Finding two visible fails the test, and the result is -1 when none is.
    static int selectedTab(Activity activity) {
        int selected = -1;
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
        for (int i = 0; i < tabs.length; i++) {
            View indicator = ((ViewGroup) activity.findViewById(tabs[i])).getChildAt(1);
            if (indicator.getVisibility() == View.VISIBLE) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    /** Each row's texts joined by "|". */
    static List<String> rows(RecyclerView list) {
        // Reads only the rows the RecyclerView has laid out as children, so rows scrolled out of
        // view are missing.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    // The "|" after the title keeps a title from matching a longer one that starts with it, such
    // as "Gamma" against "Gamma Ray|...". A row whose only text is its title never matches.
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(title + "|")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    // Works depth first, joining every non-empty TextView text with "|". A row with title "Gamma",
    // an empty subtitle and a count "3" gives "Gamma|3". Visibility is not checked, so hidden text
    // views count too.
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    texts.append(texts.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return texts.toString();
    }

    // findViewsWithText matches views that contain the text, ignoring case, and the first match is
    // taken as the title view.
    static int titleColor(View row) {
        String title = texts(row).split("\\|")[0];
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getCurrentTextColor();
    }

    /** The tap made the player load that song and its MediaPlayer report it prepared. */
    static void assertPlaying(String title) {
        // Idles first so the player's queued prepare and start have run before its state is read.
        Backend.idle();
        assertEquals(title, PlaylistPlayer.getInstance().getCurrentSong().getTitle());
        assertEquals("_music_player_status_playing_", PlaylistPlayer.getInstance().getStatus());
    }

    // Gives the titles in List.toString form, such as "[Alpha Song, Beta Song]".
    static String titles(List<Music> songs) {
        List<String> titles = new ArrayList<>();
        for (Music song : songs) {
            titles.add(song.getTitle());
        }
        return titles.toString();
    }

    static String sorted(List<String> items) {
        // Sorts a copy, leaving the caller's list in screen order.
        List<String> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        return sorted.toString();
    }

    /** The started screen, its title and the songs it gets. */
    static String opened(Intent intent) {
        // Reads the queue from AppConfig at call time, so it must run before another group is
        // opened.
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("title") + " "
                + titles(AppConfig.getInstance().getQueue());
    }
}
