/*
 * Reads the screen size in pixels from the default display, and converts between dp and px using
 * the display density, rounding to nearest.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Description : 屏幕工具类
 */
public final class ScreenUtils {


    /**
     * 获取屏幕宽度
     */
    public static final int getScreenWidth(Context context) {
        // A null context gives 0 instead of throwing.
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.widthPixels;
        }
        return 0;
    }

    /**
     * 获取屏幕高度
     */
    public static final int getScreenHeight(Context context) {
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }

        return 0;
    }

    /**
     * dp转px
     */
    public static final int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 10 dp becomes 27.5,
        // then 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转 dp
     */
    public static final int px2dp(Context context, int px){
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 is about 10.18, giving 10 dp.
        return (int) (px/scale + 0.5f);
    }

}
