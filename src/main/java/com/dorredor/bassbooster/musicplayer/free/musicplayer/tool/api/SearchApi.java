/*
 * Wraps two requests to a remote service. search builds its query from the caller's params through
 * ApiParams and passes the reply straight to the caller's callback. fetchSwitches keeps its reply
 * and turns it into the online-search flag held by AppConfig.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.AppConfig;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.HttpRequester;
import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network.ResponseCallback;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class SearchApi {
    /**
     * Params are sent as the query string, and the outcome arrives later through cb.
     */
    public static void search(Map<String, String> params, ResponseCallback cb) {
        String url = "http://www.service.example/freeapi/search";
        Map<String, String> queryParams = ApiParams.getInstance().build(params);
        HttpRequester.request(url, queryParams, true, cb);
    }

    public static void fetchSwitches() {
        String url = "http://www.service.example/freeapi/getSwitcs";
        // This request has no caller parameters, so null goes to the builder.
        Map<String, String> queryParams = ApiParams.getInstance().build(null);
        HttpRequester.request(url, queryParams, true, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // optInt yields 0 when media_type is missing or not a number, so search is
                    // enabled only for an exact 1.
                    int mediaType = json.optInt("media_type");
                    AppConfig.getInstance().setOnlineSearchEnabled(mediaType == 1);
                } catch (Exception e) {
                    // A reply that is not a JSON object lands here and leaves the earlier setting
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                try {
                    // A failed request turns online search off.
                    AppConfig.getInstance().setOnlineSearchEnabled(false);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }
}
