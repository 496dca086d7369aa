package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public final class AdPolicy {

    private static long lastAdTime = 0L;

    /**
     * The first call always returns true. Later calls return true only after more than 3 minutes
     * (180000 ms) since the last true result, and each true result restarts that window.
     */
    public static boolean canShowAd() {
        if (lastAdTime == 0) {
            lastAdTime = System.currentTimeMillis();
            return true;
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime - lastAdTime > 3 * 60 * 1000) {
                lastAdTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * time is in milliseconds. Hours are taken modulo 24 and shown only when non-zero; 3725000
     * gives "01:02:05" and 65000 gives "01:05". Whole days are dropped, so 90000000 (25 h) gives
     * "01:00:00".
     */
    public static String formatTime(int time) {
        if (time == 0) {
            return "00:00";
        }

        long hours = time % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long minutes = time % (60 * 60 * 1000) / (60 * 1000);
        long seconds = time % (60 * 1000) / 1000;
        String hour;
        if (hours > 0) {
            hour = hours > 9 ? hours + "" : "0" + hours;
        } else {
            hour = "";
        }

        String min;
        if (minutes > 9) {
            min = minutes + "";
        } else {
            min = "0" + minutes;
        }

        String sec;
        if (seconds > 9) {
            sec = seconds + "";
        } else {
            sec = "0" + seconds;
        }

        if (hours > 0) {
            return hour + ":" + min + ":" + sec;
        } else {
            return min + ":" + sec;
        }
    }

    /**
     * Opens the data url in an app store.
     *
     * @param context         The context
     * @param storeDataString The data url or package name
     */
    public static void openStore(final Context context, final String storeDataString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Any string not starting with "http" is treated as a package name and becomes a Play
        // Store details URL.
        String storeDataUrl = toStoreUrl(storeDataString);
        if (isStoreUrl(storeDataUrl)) {
            // The Play Store app is used only for details URLs and only while it is enabled.
            // Everything else goes to the first activity that resolves the URL.
            if (isPlayStoreEnabled(context)) {
                openInPlayStore(context, storeDataUrl, intent);
            } else {
                openInBrowser(context, storeDataUrl, intent);
            }
        } else {
            openInBrowser(context, storeDataUrl, intent);
        }
    }

    /**
     * Returns the data url as a valid store data url.
     *
     * @param storeDataUrl A data url or package name
     * @return Valid store data url
     */
    public static String toStoreUrl(String storeDataUrl) {
        // A null argument throws NullPointerException. The "http" prefix also matches "https".
        if (!storeDataUrl.startsWith("http")) {
            storeDataUrl = "https://play.google.com/store/apps/details?id=" + storeDataUrl;
        }
        return storeDataUrl;
    }

    /**
     * Returns true if the url is a Play Store details url.
     *
     * @param storeUrl The data url
     */
    public static boolean isStoreUrl(String storeUrl) {
        return storeUrl.startsWith("https://play.google.com/store/apps/details?id=");
    }

    /**
     * Returns true if Play Store is enabled.
     */

    public static boolean isPlayStoreEnabled(Context context) {
        try {
            // A package that is not installed makes this lookup throw, which is reported as false.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.vending");
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the data url in the Play Store app.
     *
     * @param storeUrl The data url
     */
    public static void openInPlayStore(Context context, String storeUrl, Intent intent) {
        // Swaps the web prefix for the market scheme and keeps the package id and any trailing
        // query.
        String id = storeUrl.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(id));
        startActivitySafely(context, intent);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and setFlags replaces any flags
            // already on the intent. Failures such as no matching activity are printed, not
            // thrown.
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the data url in a web browser.
     *
     * @param storeUrl The data url
     */
    public static void openInBrowser(Context context, String storeUrl, Intent intent) {
        intent.setData(Uri.parse(storeUrl));
        // Pins the intent to the first resolving package. If nothing resolves, the intent stays
        // implicit and the start failure is absorbed.
        String handlerPackageName = findHandlerPackage(context, intent);
        if (handlerPackageName != null) {
            intent.setPackage(handlerPackageName);
        }
        startActivitySafely(context, intent);
    }

    /**
     * Returns the package name of the first activity that can handle the intent, or null.
     */
    public static String findHandlerPackage(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            ResolveInfo info = activities.get(0);
            return info.activityInfo.packageName;
        }
        return null;
    }
}
