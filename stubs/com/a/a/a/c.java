// Stand-in for the audio cache library's file name generator (com.a.a.a.c): gives the cache
// file name for a url.
package com.a.a.a;

public interface c {

    String a(String url);
}
