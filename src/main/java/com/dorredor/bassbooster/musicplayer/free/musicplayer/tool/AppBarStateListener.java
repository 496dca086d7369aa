package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import android.support.design.widget.AppBarLayout;

/**
 * Extension of the standard onOffsetChanged() of the AppBarLayout.
 */

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE. The first offset of 0 or of the full range reports a change, but a first
     * mid-range offset reports none.
     */
    private State state = State.IDLE;
    
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // The offset is 0 or negative, so the rate runs from 0 to -1; for example, -150 over a
        // range of 300 gives -0.5. A zero scroll range gives NaN or infinity from the float
        // division.
        onOffsetChange((verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange());

        // onStateChanged fires only on a transition; repeating the same state reports nothing.
        if (verticalOffset == 0) {

            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }

            state = State.EXPANDED;

        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {

            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }

            state = State.COLLAPSED;

        } else {

            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }

            state = State.IDLE;
        }
    }

    /**
     * Called with the vertical offset divided by the total scroll range: 0 when expanded,
     * -1 when fully collapsed, in between while scrolling.
     *
     * @param rate the offset relative to the total scroll range
     */
    public abstract void onOffsetChange(float rate);

    /**
     * Called when the state changes.
     *
     * @param appBarLayout the layout whose state changed
     * @param state the new state
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    /**
     * State, the default is {@link State#IDLE}.
     * Expanded: Expand state
     * COLLAPSED: Collapsed state
     * IDLE: Intermediate state
     */
    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
