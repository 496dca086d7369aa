/*
 * Tests local search in two ways. One test types queries into the search screen over six scanned
 * songs and reads its song and singer lists. The other runs SearchTask alone on the test thread
 * and prints its callbacks as one string. Both reuse LocalLibraryTest's scan, player setup and row
 * helpers.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search.SearchCallback;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.search.SearchTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.assertPlaying;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.row;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.rows;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local search on the scanned library: keyboard search, the four-row limit and its toggle, song
 * and singer taps, the clear button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class LocalSearchTest {

    @Test
    public void keyboardSearchListsSongsAndSingers() throws Exception {
        AppConfig.getInstance().reset();
        MediaStoreStandIn.install();
        // Five titles contain "love" in some case and "No Match" does not. Two singer names
        // contain it, and one of those singers also sings No Match, which that singer's group must
        // still include.
        String[][] songs = {{"Love Me", "Ann"}, {"Lovely Day", "Ann"}, {"Glove Story", "Lovers Band"},
                {"Love Letter", "Lovers Band"}, {"Beloved", "Cole Glover"}, {"No Match", "Lovers Band"}};
        for (int i = 0; i < songs.length; i++) {
            // Every song is 200 000 ms long, present and in one album, so only the text decides
            // the matches.
            MediaStoreStandIn.add("" + i, songs[i][0], songs[i][1], "Album", 1, "Music/" + i + ".mp3", 200000, true);
        }
        LocalLibraryTest.scan();
        LocalLibraryTest.playerReady();
        final Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.editText);

        // A query of only spaces shows no result lists at all.
        field.setText("   ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(search.findViewById(R.id.local_music_recyclerView));

        // The query is trimmed and matched without regard to case.
        field.setText("  LoVe ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView matches = search.findViewById(R.id.local_music_recyclerView);
        final RecyclerView singers = search.findViewById(R.id.local_singer_recyclerView);
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return singers.getChildCount() > 0;
            }
        });
        // Only four of the five title matches show, in title order; "Lovely Day" sorts fifth and
        // appears only after the toggle.
        assertEquals(Arrays.asList("Beloved|Cole Glover", "Glove Story|Lovers Band", "Love Letter|Lovers Band",
                "Love Me|Ann"), rows(matches));
        search.findViewById(R.id.localMusicListAction).performClick();
        Backend.idle();
        assertEquals(5, rows(matches).size());
        // Each singer row counts all of that singer's songs, not only the matching ones, so the
        // band shows 3.
        assertEquals("[Cole Glover|1 songs, Lovers Band|3 songs]", LocalLibraryTest.sorted(rows(singers)));

        row(matches, "Love Me").performClick();
        assertPlaying("Love Me");
        // A singer row opens the album screen with the singer as its title and all three of the
        // singer's songs in the queue.
        row(singers, "Lovers Band").performClick();
        assertEquals(LocalMusicAlbumExpandActivity.class.getName() + " Lovers Band [Glove Story, Love Letter, No Match]",
                LocalLibraryTest.opened(shadowOf(search).getNextStartedActivity()));

        // The clear button is found by its label string from the app's resources.
        ArrayList<View> clear = new ArrayList<>();
        search.getWindow().getDecorView().findViewsWithText(clear, search.getString(R.string.search_clear),
                View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void searchTaskMatchesTitlesAndGroupsSingersByStoredName() {
        ArrayList<Music> songs = new ArrayList<>();
        songs.add(new Music("1", "Rain", "Ann", "/m/1.mp3", "A", ""));
        songs.add(new Music("2", "Sun", "ANN Rain", "/m/2.mp3", "A", ""));
        songs.add(new Music("3", "Snow", "Bob", "/m/3.mp3", "A", ""));
        AppConfig.getInstance().setSongs(songs);
        assertEquals("[Rain] {ANN Rain=[Sun]}", search("rain"));
        assertEquals("[] {ANN Rain=[Sun], Ann=[Rain]}", search("ann"));
        assertEquals("error", search());
    }

    /** Runs a SearchTask on this thread; gives its title matches and singer groups. */
    private static String search(String... keyword) {
        // The executor runs the task's work on the calling thread. The result is the title list, a
        // space, then the singer groups in a TreeMap in String order, where "ANN Rain" comes
        // before "Ann" because 'N' sorts before 'n'.
        final StringBuilder result = new StringBuilder();
        new SearchTask(new SearchCallback() {
            @Override
            public void onSongs(ArrayList<Music> songs) {
                result.append(titles(songs));
            }

            @Override
            public void onGroupedSongs(Map<String, ArrayList<Music>> groups) {
                Map<String, String> sorted = new TreeMap<>();
                for (Map.Entry<String, ArrayList<Music>> group : groups.entrySet()) {
                    sorted.put(group.getKey(), titles(group.getValue()));
                }
                result.append(" ").append(sorted);
            }

            @Override
            public void onError() {
                result.append("error");
            }
        }).executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        }, keyword);
        return result.toString();
    }
}
