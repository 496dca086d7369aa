/*
 * Lazily creates one holder and, on the first getClient call, one OkHttpClient with a 2 s connect
 * timeout and 5 s read and write timeouts. Later calls return that same client. release drops both
 * references, so the next getInstance and getClient build fresh ones.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {

    private static HttpClientHolder instance;
    private OkHttpClient client = null;

    private HttpClientHolder(){}

    public static final HttpClientHolder getInstance(){
        if(instance == null){
            synchronized (HttpClientHolder.class){
                if(instance == null){
                    instance = new HttpClientHolder();
                }
            }
        }

        return instance;
    }

    public OkHttpClient getClient(){

        if(client != null){
            return client;
        }

        client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        return client;
    }

    public void release(){
        client = null;
        instance = null;
    }

}
