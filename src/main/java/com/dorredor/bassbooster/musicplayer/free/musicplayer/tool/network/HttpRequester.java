/*
 * Sends asynchronous GET or POST requests through the shared OkHttpClient and hands the results to
 * a ResponseCallback. GET parameters go in the query string and POST parameters in a form body.
 * Every response body passes through ResponseDecryptor before onSuccess, and any failure to read
 * or decrypt it is reported through onFailure. Callbacks run on OkHttp's background threads, so
 * callers must switch threads before touching views.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network;

import android.net.Uri;

import com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.log.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequester {

    public static void request(String url, Map<String, String> params, boolean isGet, final ResponseCallback callback){
        if(isGet){
            get(url, params, callback);
        }else{
            post(url, params, callback);
        }
    }

    private static void get(final String url, Map<String, String> params, final ResponseCallback callback){
        Request.Builder builder = new Request.Builder();
        builder.method("GET", null);
        Uri uri = buildUri(url, params);
        builder.url(uri.toString());
        builder.addHeader("Accept", "*/*");

        // enqueue returns at once; exactly one of onFailure or onResponse follows later on a
        // worker thread.
        HttpClientHolder.getInstance()
                .getClient()
                .newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.log("on request "+url+"failed");
                        if(callback != null){
                            callback.onFailure(e);
                        }
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.log("on request "+url+" succeed");
                        if(callback != null){
                            try {
                                String msg = ResponseDecryptor.decrypt(response.body().string());
                                callback.onSuccess(msg);
                            } catch (Exception e) {
                                if(callback != null){
                                    callback.onFailure(new IOException("decrypt error"));
                                }
                                e.printStackTrace();
                            }

                        }

                        // Closing releases the connection. The body was either read to a string
                        // above or never read, when there is no callback.
                        response.close();
                        call.cancel();
                    }
                });

    }

    /**
     * Appends each entry as an encoded query parameter after any query already in baseUrl; a null
     * or empty map leaves the URL unchanged. A null value becomes empty, so a key q mapped to null
     * adds ?q= at the end. Parameter order follows the map's key order.
     */
    private static Uri buildUri(String baseUrl, Map<String, String> params){

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();

        if(params == null){
            return uriBuilder.build();
        }

        if(params.size() == 0){
            return uriBuilder.build();
        }


        for (String paramKey : params.keySet()){
            String paramValue = params.get(paramKey);
            if(paramValue == null){
                paramValue = "";
            }
            uriBuilder.appendQueryParameter(paramKey, paramValue);
        }


        return uriBuilder.build();

    }

    private static void post(final String url, Map<String, String> params, final ResponseCallback callback){

        Request.Builder builder = new Request.Builder();
        RequestBody body = buildFormBody(params);
        // OkHttp requires a body for POST, so when there are no parameters an empty form body is
        // sent instead of null.
        if (body != null) {
            builder.method("POST", body);
        }else{
            builder.method("POST", new FormBody.Builder().build());
        }

        builder.url(url);


        HttpClientHolder.getInstance()
                .getClient()
                .newCall(builder.build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.log("on request"+url+" failed");
                        if(callback != null)
                            callback.onFailure(e);

                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.log("on request"+url+" succeed");
                        if(callback != null){

                            try {
                                String msg = ResponseDecryptor.decrypt(response.body().string());

                                callback.onSuccess(msg);
                            } catch (Exception e) {
                                callback.onFailure(new IOException("decrypt error"));
                                e.printStackTrace();
                            }
                        }

                        response.close();
                        call.cancel();
                    }
                });
    }

    /**
     * Returns null for a null or empty map so post can substitute an empty body. Otherwise it adds
     * each entry, in key order, as a URL-encoded form field.
     */
    private static RequestBody buildFormBody(Map<String, String> params){

        if (params == null){
            return null;
        }

        if(params.size() == 0){
            return null;
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        for (String paramKey : params.keySet()){
            formBodyBuilder.add(paramKey, params.get(paramKey));
        }

        return formBodyBuilder.build();
    }


}
