/*
 * Keeps one lazily created shared instance whose build method copies the caller's params into a
 * fresh HashMap, so later changes to the caller's map don't reach a request.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.api;

import java.util.HashMap;
import java.util.Map;

public class ApiParams {

    private static ApiParams instance;

    private ApiParams(){}

    public static final ApiParams getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if(instance == null){
            synchronized (ApiParams.class){
                if(instance == null){
                    instance = new ApiParams();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a new map with the given params, or an empty one for null. HttpRequester sends it
     * as the query string.
     */
    public Map<String, String> build(Map<String, String> params){
        Map<String, String> queryParams = new HashMap<>();
        if(params != null){
            queryParams.putAll(params);
        }
        return queryParams;
    }

}
