/*
 * Holds a static handle to the running Application, assigned in onCreate, so getInstance returns
 * null until the platform has created the app object.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.application;

import android.app.Application;

public class App extends Application {
	
    private static App instance;
	
    public static App getInstance() {
        return instance;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
        
		instance = this;
	}
}
