/*
 * Receives either the decrypted response text or the IOException that ended the request.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network;

import java.io.IOException;

public interface ResponseCallback {

    void onSuccess(String response);

    void onFailure(IOException e);

}
