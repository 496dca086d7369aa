// Stand-in for the ad SDK's class com.android.client.c. The app only names its nested type c.a
// (the native ad listener, always passed as null).
package com.android.client;

public class c {

    public interface a {
    }
}
