// Stand-in for the ad SDK's entry class (com.android.client.b). The SDK is not served: this
// keeps the calls the app makes and shows no ads and opens no connection.
package com.android.client;

import android.app.Activity;
import android.view.View;

public class b {

    /**
     * Splash callback handed to a(Activity, a). With no ad to wait for, nothing calls it back.
     */
    public static class a {
    }

    // Lifecycle hooks: nothing to set up, resume, pause or tear down.
    public static void a(Activity activity) {
    }

    public static void a(Activity activity, a callback) {
    }

    public static void b(Activity activity) {
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }

    // Full-screen ad and banner: no ad is available, so nothing is shown.
    public static void a(String tag) {
    }

    public static void a(String tag, int position) {
    }

    /**
     * Native ad: always null (no ad available); the callers then leave their container as it is.
     */
    public static View a(String tag, c.a listener) {
        return null;
    }
}
