/*
 * Requires each fragment to supply initViews and initData, and leaves it to the subclass to decide
 * when they run.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
	
	protected abstract void initViews();
	
	protected abstract void initData();
	
}
