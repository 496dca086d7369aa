/*
 * A single static helper that turns a Base64 string from the server into raw bytes using Android's
 * default Base64 flags.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network;

import android.util.Base64;

public class StringDecoder {

    /**
     * Undoes the Base64 transport encoding of a server response. The bytes are still keyed;
     * ResponseDecryptor removes the key.
     */
    public static byte[] decode(String response) {
        return Base64.decode(response, Base64.DEFAULT);
    }

}
