package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.acemobi.equalizer.bassbooster.musicplayer.R;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.cache.DatabaseHelper;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.model.Music;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.player.AudioCache;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api.SongJsonParser;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.HttpRequester;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.ResponseCallback;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.ResponseDecryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.assertPlaying;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.row;
import static com.dorredor.bassbooster.musicplayer.free.musicplayer.LocalLibraryTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Online search against the backend stand-in (stubs/backend/server.py), reached as the HTTP proxy
 * that pom.xml names: the switches, the results, streaming through the audio cache, downloads,
 * and the server down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceEqualizer.ShadowDeviceVirtualizer.class})
public class OnlineSearchTest {

    @Before
    public void setUp() {
        // AppConfig is a shared singleton, so this clears the online switch left by an earlier
        // test.
        AppConfig.getInstance().reset();
        LocalLibraryTest.playerReady();
    }

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void onlineSearchListsPlaysCachesAndDownloads() throws Exception {
        Backend.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.getInstance().isOnlineSearchEnabled();
            }
        });
        final Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The tip shows because the switch came back on; with the server down it must be GONE
        // instead.
        assertEquals(View.VISIBLE, search.findViewById(R.id.onlineSearchTipTxt).getVisibility());

        searchOnline(search, "rain", "Morning Rain|Lena Park", "Rain Dance|The Tin Drums",
                "Night Train|The Tin Drums");
        // Later keyboard searches go online; "lena park" reaches the server as "lena park".
        EditText field = search.findViewById(R.id.editText);
        field.setText("Lena Park");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = search.findViewById(R.id.online_recyclerView);
        // Rows read as "title|singer" and must match in number and order.
        untilRows(search, results, "Morning Rain|Lena Park", "City Lights|Lena Park");
        searchOnline(search, "tin", "Rain Dance|The Tin Drums", "Night Train|The Tin Drums");

        row(results, "Rain Dance").performClick();
        assertPlaying("Rain Dance");
        final String url = "http://www.service.example/files/tone-b.wav";
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getProxyUrl returns an http URL until the file is cached, then a local path, so
                // this waits for that change.
                return !AudioCache.getInstance().getCache(search).getProxyUrl(url).startsWith("http");
            }
        });
        File cached = new File(AudioCache.getInstance().getCache(search).getProxyUrl(url));
        assertTrue(cached.getPath().endsWith("/music_player/cache/" + cached.getName()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/tone-b.wav").toPath()),
                Files.readAllBytes(cached.toPath()));

        row(results, "Night Train").findViewById(R.id.download).performClick();
        // The second tap on the same song must not add a second row, so the table holds exactly
        // one.
        row(results, "Night Train").findViewById(R.id.download).performClick();
        Cursor rows = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select music_title, music_url from download", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Night Train", rows.getString(0));
        assertEquals("http://www.service.example/files/tone-a.wav", rows.getString(1));
        rows.close();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void serverDownHidesTheTipAndShowsTheStatusAndToast() throws Exception {
        // Backend.start is never called here. Forcing the switch on first proves that the splash
        // turns it off when the server cannot be reached.
        AppConfig.getInstance().setOnlineSearchEnabled(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppConfig.getInstance().isOnlineSearchEnabled();
            }
        });
        final Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.onlineSearchTipTxt).getVisibility());
        ((EditText) search.findViewById(R.id.editText)).setText("rain");
        // The search fails, so this waits for the failure layout, then checks that the loading
        // layout is hidden.
        tapOnline(search);
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.layoutLoadingFailed).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.layoutLoading).getVisibility());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("No results", toast.getText().toString());
        // 14 sp at xxhdpi, where scaledDensity is 3 at the default font scale, is 42 px, checked
        // within 0.5.
        assertEquals(14 * search.getResources().getDisplayMetrics().scaledDensity, toast.getTextSize(), 0.5f);
    }

    @Test
    public void postRequestsWithAndWithoutParamsReachTheirCallback() throws Exception {
        Backend.start();
        // The stand-in answers a POST with an error page, which does not decrypt
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                heard.add("success");
            }

            @Override
            public void onFailure(IOException e) {
                heard.add("failure");
            }
        };
        // One request without params and one with a single-entry map, so both cases are covered.
        HttpRequester.request("http://www.service.example/freeapi/getSwitcs", null, false, callback);
        HttpRequester.request("http://www.service.example/freeapi/search",
                Collections.singletonMap("search", "rain"), false, callback);
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() == 2;
            }
        });
        assertEquals(Arrays.asList("failure", "failure"), heard);
    }

    @Test
    public void decryptorAndParserReadTheTransportAndMalformedInput() throws Exception {
        // Key 200: '{' (123) + 200 wraps past 255 to 67.
        assertEquals("{\"media_type\": 1}", ResponseDecryptor.decrypt("yEPqNS0sMSknPEE4LeoC6PlF"));
        // The array mixes a full object, a bare number and an object with only an id. Only one
        // song comes back, and its missing singer reads as an empty string rather than null.
        ArrayList<Music> songs = SongJsonParser.parseSongs("[{\"id\":\"1\",\"title\":\"A\"}, 5, {\"id\":\"3\"}]");
        assertEquals(1, songs.size());
        assertEquals("", songs.get(0).getSinger());
        // Input that is not JSON gives an empty list rather than an exception.
        assertTrue(SongJsonParser.parseSongs("not json").isEmpty());
    }

    private static void searchOnline(Activity search, String keyword, String... expected) throws Exception {
        ((EditText) search.findViewById(R.id.editText)).setText(keyword);
        tapOnline(search);
        untilRows(search, (RecyclerView) search.findViewById(R.id.online_recyclerView), expected);
    }

    private static void tapOnline(Activity search) {
        ArrayList<View> button = new ArrayList<>();
        // Finds the button by its text from the string resource, so the lookup follows the app's
        // wording. get(0) throws if no view has that text.
        search.getWindow().getDecorView().findViewsWithText(button, search.getString(R.string.search_online),
                View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
    }

    private static void untilRows(final Activity search, final RecyclerView list, final String... expected)
            throws Exception {
        Backend.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).equals(Arrays.asList(expected));
            }
        });
    }
}
